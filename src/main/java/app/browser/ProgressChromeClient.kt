package app.browser

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ads.callbacks.BrowserFragment
import video.downloader.save.video.social.media.R

/**
 * Chrome client of a browser web view. Mode 1 is the browser tab's: its load progress shows as the
 * pull-to-refresh spinner, turning while the page loads and stopping at 100. Mode 0 is the reels
 * sheet's: once a page is fully loaded (and no further load completes within 3 s) the sheet reads
 * the page and sets up the download.
 */
class ProgressChromeClient(val mode: Int, val fragment: Fragment) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        when (mode) {
            0 -> if (newProgress == 100 && view != null) {
                val sheet = fragment as DownloadFragment
                sheet.mainHandler.removeCallbacksAndMessages(null)
                sheet.mainHandler.postDelayed(DelayedWebViewTask(sheet, view.url ?: "", 0), 3000L)
            }
            1 -> (fragment as BrowserFragment).findCachedView<SwipeRefreshLayout>(R.id.swipeRefreshWebview)
                ?.isRefreshing = newProgress < 100
        }
    }
}
