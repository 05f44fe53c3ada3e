/*
 * Dismisses a dialog and reports a yes/no result to a callback, chosen by status: 0 and 2 send
 * true, while 1 and any other value send false.
 */
package ads.common

import android.app.AlertDialog
import android.view.View
import functions.ResultCallback

class DialogClickListener(
    val dialog: AlertDialog?, val callback: ResultCallback,
    val status: Int
) : View.OnClickListener {
    constructor(callback: ResultCallback, dialog: AlertDialog?, status: Int) : this(dialog, callback, status)

    override fun onClick(view: View?) {
        when (status) {
            // For statuses 0 and 1 the callback runs only if dialog is non-null, after the
            // dismiss. The other statuses call back first, even with a null dialog.
            0 -> dialog?.apply {
                dismiss()
                callback(true)
            }
            1 -> dialog?.apply {
                dismiss()
                callback(false)
            }
            2 -> {
                callback(true)
                dialog?.dismiss()
            }
            else -> {
                callback(false)
                dialog?.dismiss()
            }
        }
    }
}
