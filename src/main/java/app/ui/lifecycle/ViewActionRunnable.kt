/*
 * Runs one view action chosen by mode: 0 shows the soft keyboard for the view, 2 requests focus
 * then posts mode 0, any other mode re-enables the view.
 */
package app.ui.lifecycle

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class ViewActionRunnable : Runnable {
    private val view: View
    private val mode: Int

    constructor(view: View, mode: Int) {
        this.view = view
        this.mode = mode
    }

    public override fun run() {
        when (mode) {
            0 -> {
                val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(view, 0)
            }

            2 -> {
                view.requestFocus()
                // Posting defers the keyboard request to a later pass of the view's message queue,
                // after the focus request has run.
                view.post(ViewActionRunnable(view, 0))
            }

            else -> {
                view.isEnabled = true
            }
        }
    }
}
