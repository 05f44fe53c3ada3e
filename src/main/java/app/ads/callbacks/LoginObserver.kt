/*
 * Observes two value streams for BrowserFragment, chosen by variant. Variant 0 takes a URL string
 * and acts unless the view model sets skipReload or the string is empty. It then sets header
 * visibility from the IsLoggedInFromBottomSheet pref and posts a WebViewRunnable to the web view,
 * which loads one of two pages. Other variants take a Boolean and, when it is true, hide the
 * header and reload the web view.
 */
package app.ads.callbacks

import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.utils.custom_views.ObservableWebView

class LoginObserver(private val fragment: BrowserFragment, private val variant: Int) : Observer<Any?> {
    override fun onChanged(it: Any?) {

        when(variant) {
            0 -> {
                val facebookUrl = it as String
                facebookUrl.apply {

                    if (fragment.viewModel.skipReload) {

                    } else if (facebookUrl != "") {

                        if (fragment.prefs.getBoolean("IsLoggedInFromBottomSheet")) {
                            val rlHeader = fragment.findCachedView<RelativeLayout>(R.id.rlHeader)
                            rlHeader?.visibility = View.GONE

                            val mWebView = fragment.findCachedView<ObservableWebView>(R.id.webViewBrowser)
                            // Posting defers the load to the web view's message queue, so it runs
                            // after the visibility change above; when the view is not cached,
                            // nothing is posted.
                            mWebView?.post(WebViewRunnable(this@LoginObserver, fragment, 0))
                        } else {
                            val rlHeader = fragment.findCachedView<RelativeLayout>(R.id.rlHeader)
                            rlHeader?.visibility = View.VISIBLE

                            val mWebView = fragment.findCachedView<ObservableWebView>(R.id.webViewBrowser)
                            mWebView?.post(WebViewRunnable(this@LoginObserver, fragment, 1))
                        }

                    }
                }
            }
            else -> {
                // False values are ignored, and any non-Boolean value makes this cast throw.
                val isLogout = it as Boolean
                if (isLogout) {
                    Log.e("WebviewLoginLogout",
                        "sharedViewmodel.loginFromBottomSheet.observe"
                    )
                    fragment.apply {
                        val rlHeader =
                            fragment.findCachedView<RelativeLayout>(R.id.rlHeader)
                        rlHeader?.visibility = View.GONE
                        val mWebView =
                            fragment.findCachedView<ObservableWebView>(R.id.webViewBrowser)
                        mWebView?.reload()
                    }
                }

            }
        }


}
}
