package app.browser

import ads.common.FacebookUtils
import android.webkit.WebView
import video.downloader.save.video.social.media.R

/**
 * Work the browser sheet posts to its web views. Kind 2 loads the post of the video the sheet was
 * opened for into the desktop-mode web view, with the user agent that view was given.
 */
class BrowserViewTask(private val sheet: BrowserBottomSheet, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2 -> sheet.getCachedView<WebView>(R.id.webViewChrome)?.let {
                FacebookUtils.loadUrlWithCookies(it, sheet.viewModel.prefetchedInfo?.postLink!!, it.settings.userAgentString)
            }
        }
    }
}
