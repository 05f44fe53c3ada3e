package app.browser

/**
 * Runs on the item menu's view once the system delete request for its file has returned: the
 * download's row goes the way an in-app delete of a running item goes (DeleteDownloadTask 0).
 */
class SheetViewRunnable(private val sheet: BottomSheetMenuFragment, private val kind: Int) : Runnable {
    override fun run() {
        sheet.getDb().putBoolean("isDeletionDialogShowing", false)
        DeleteDownloadTask(sheet, kind).invoke()
    }
}
