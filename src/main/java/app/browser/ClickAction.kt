package app.browser

/** Posted by the reels sheet when the page only has a DASH stream, which it cannot save: kind 0 closes the sheet. */
class ClickAction(private val sheet: DownloadFragment, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> sheet.dismissParsing(true)
        }
    }
}
