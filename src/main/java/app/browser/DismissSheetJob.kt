/*
 * Dismisses the fragment's checkingDialog when one is set, printing and swallowing any Throwable.
 */
package app.browser

suspend fun dismissSheet(sheet: DownloadFragment) {
    try {
        sheet.checkingDialog?.dismiss()
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}
