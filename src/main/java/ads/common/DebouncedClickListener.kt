/*
 * Passes a clicked View to a ResultCallback only when 500 ms or more have passed since the
 * previous click; the first click always passes because lastClickTime starts at 0.
 */
package ads.common

import android.view.View
import app.functional.ResultCallback

class DebouncedClickListener(private val callback: ResultCallback) :
    View.OnClickListener {
    private var lastClickTime: Long = 0

    // Every click restarts the 500 ms window, including ignored ones.
    fun dispatchClick(v: View) {
        val previousTime = lastClickTime
        lastClickTime = System.currentTimeMillis()
        if (lastClickTime - previousTime >= 500) {
            callback.invoke(v)
        }
    }

    override fun onClick(v: View) {
        dispatchClick(v)
    }
}
