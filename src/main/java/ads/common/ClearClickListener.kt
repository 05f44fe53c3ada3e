package ads.common

import android.view.View
import android.widget.EditText
import android.widget.ImageView

/**
 * The clear icon of the rename dialogs: empties [editText]; its SearchTextWatcher then hides
 * [clearIcon]. Kind 0 serves the all-videos screen and kind 1 the downloads menu, alike.
 */
class ClearClickListener(
    private val kind: Int,
    private val editText: EditText,
    private val clearIcon: ImageView
) : View.OnClickListener {
    override fun onClick(view: View?) {
        editText.setText("")
    }
}
