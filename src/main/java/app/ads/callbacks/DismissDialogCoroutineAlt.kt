/*
 * Dismisses the BrowserFragment's loadingDialog if present; any Throwable raised while doing so is
 * printed and swallowed rather than passed to the caller.
 */
package app.ads.callbacks

import kotlinx.coroutines.CoroutineScope

class DismissDialogCoroutineAlt(private val scope: CoroutineScope, private val fragment: BrowserFragment) {

    fun run() {
        try {
            fragment.apply {
                if (loadingDialog != null) {
                    loadingDialog?.dismiss()
                }
            }
        }catch (e : Throwable){
            e.printStackTrace()
        }
    }
}
