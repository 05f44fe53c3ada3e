/*
 * Loads a page into the BrowserFragment's cached web view using cookies and the app user agent.
 * Variant 0 loads facebookHomePhpUrl and any other variant loads facebookWatchUrl.
 */
package app.ads.callbacks

import video.downloader.save.video.social.media.R
import ads.common.AppConstants
import ads.common.FacebookUtils
import video.downloader.save.video.social.media.utils.custom_views.ObservableWebView

class WebViewRunnable(private val observer: LoginObserver, private val fragment: BrowserFragment, private val variant: Int) : Runnable {
    override fun run() {
        when(variant) {
            0 -> {
                // The view is looked up when the runnable runs rather than when it is posted, and
                // nothing loads if it is no longer cached.
                val mWebView = fragment.findCachedView<ObservableWebView>(R.id.webViewBrowser)
                mWebView?.let {
                    FacebookUtils.loadUrlWithCookies(
                        it,
                        AppConstants.facebookHomePhpUrl,
                        AppConstants.userAgent
                    )
                }
            }
            else -> {
                val mWebView = fragment.findCachedView<ObservableWebView>(R.id.webViewBrowser)
                mWebView?.let {
                    FacebookUtils.loadUrlWithCookies(
                        it,
                        AppConstants.facebookWatchUrl,
                        AppConstants.userAgent
                    )
                }
            }
        }
    }
}
