package app.browser

import android.app.Activity
import android.util.Log

/** Run once the reels sheet's web view is set up for reelUrl: the parse timeout starts. */
class WebViewSetupAction(private val reelUrl: String, private val sheet: DownloadFragment) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        Log.e("ReelsBottomSheetTest", "webView set up for $reelUrl")
        DownloadFragment.startTimerForParsing(sheet)
    }
}
