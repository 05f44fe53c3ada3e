package app.browser

/** The quality sheet's ad refresh timer ran out: load the sheet's native ad again. */
class TimerLambda(private val sheet: DownloadBottomSheet, private val kind: Int) : () -> Unit {
    override fun invoke() {
        sheet.loadNativeAd(false)
    }
}
