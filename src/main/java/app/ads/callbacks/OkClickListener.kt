package app.ads.callbacks

import android.content.DialogInterface

/** The "Ok" button of the browser tab's alerts: closes the alert. */
class OkClickListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
