package ads.common

import android.app.Dialog
import android.view.View

/** Closes [dialog] (the disclaimer dialog's "okay"; kind 0 is the right-to-left layout, 1 the other). */
class DialogDismissClickListener(private val dialog: Dialog?, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog?.dismiss()
    }
}
