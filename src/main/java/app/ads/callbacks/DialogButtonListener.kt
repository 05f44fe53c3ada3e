package app.ads.callbacks

import android.content.DialogInterface

/** The "Ok" of the dashboard's alerts: closes the alert. */
class DialogButtonListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
