/*
 * Passes observed values to the browser fragment, with the constructor's type deciding how each
 * value is read. Type 0 treats the value as an action code: back, forward, reload,
 * desktop-or-normal setup, or logout. Type 1 redoes the web view setup once a page has loaded
 * after a recorded web view error. Type 2 resumes web view timers, and any other type stores a
 * dialog flag on the fragment. The web view is looked up by id on every call.
 */
package app.ads.callbacks

import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.utils.custom_views.ObservableWebView

class WebViewObserver(private val fragment: BrowserFragment, private val type: Int) :
    Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (type) {
            0 -> {
                // A null value or a code outside 1 to 5 matches no branch, so nothing happens.
                val action = value as Int?
                when (action) {
                    1 -> {
                        val webView = fragment.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)
                        if (webView?.canGoBack()!!) {
                            fragment.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)?.goBack()
                        }
                    }
                    2 -> {
                        val webView = fragment.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)
                        if (webView?.canGoForward()!!) {
                            fragment.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)?.goForward()
                        }
                    }
                    3 -> {
                        // Reload current page

                        fragment.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)?.reload()
                    }

                    4 -> {
                        // The saved login flag chooses desktop or normal setup. The setup is
                        // posted to the web view's queue, so it runs after the current message.
                        if (fragment.prefs.getBoolean("IsLoggedInFromBottomSheet")) {
                            fragment.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)?.post { fragment.setUpWebDesktop() }

                        } else {
                            fragment.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)
                                ?.post { fragment.setUpWebNormal() }

                        }
                    }
                    5 -> {
                        fragment.logout()
                    }
                }
            }

            1 -> {
                // Only true triggers this branch; null and false are ignored.
                val isPageLoaded = value as Boolean?
                if (isPageLoaded == true) {
                    val prefs = fragment.prefs
                    if (prefs.getBoolean("WebViewError")) {
                        val isLogged = prefs.getBoolean("IsLoggedInFromBottomSheet")
                        if (isLogged) {
                            fragment.view?.findViewById<RelativeLayout>(R.id.rlHeader)?.visibility = View.GONE
                            fragment.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)
                                ?.post { fragment.setUpWebDesktop() }
                        } else {
                            fragment.view?.findViewById<RelativeLayout>(R.id.rlHeader)?.visibility = View.VISIBLE
                            fragment.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)
                                ?.post { fragment.setUpWebNormal() }
                        }

                        // The flag is cleared after setup is scheduled, so later page loads skip
                        // this until the error flag is set again.
                        prefs.putBoolean("WebViewError", false)
                    }
                }
            }

            2 -> {
                // The value must be a non-null Boolean here; false does nothing.
                val flow = value as Boolean
                if (flow) {
                    fragment.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)?.resumeTimers()
                }
            }

            else -> {

                // The value must be a non-null Boolean, and it is copied to the fragment's
                // isDialogShown as is.
                val isDialog = value as Boolean

                fragment.isDialogShown = isDialog


            }
        }
    }
}
