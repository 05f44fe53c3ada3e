/*
 * Toggles a clear button from an EditText's text on each change. Non-empty text makes cancelImage
 * VISIBLE, empty text makes it GONE, and a null cancelImage is ignored. Both branches of the type
 * switch run the same check, so type has no effect, and the check reads editText rather than the s
 * argument.
 */
package ads.common

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

/**
 * Shows [cancelImage] only while [editText] contains text.
 */
class SearchTextWatcher(
    private val type: Int, private val editText: EditText,
    private val cancelImage: ImageView?,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when (type) {
            // Type 0
            0 -> {
                if (editText.text.toString() != "") {
                    cancelImage?.visibility = View.VISIBLE
                } else {
                    cancelImage?.visibility = View.GONE
                }
            }

            // Other types: same logic
            else -> {
                if (editText.text.toString() != "") {
                    cancelImage?.visibility = View.VISIBLE
                } else {
                    cancelImage?.visibility = View.GONE
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable) {}
}
