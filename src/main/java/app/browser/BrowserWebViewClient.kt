/*
 * Routes WebView page events by mode: MODE_INSTAGRAM mostly logs, blocks one login redirect and
 * records a c_user value in the DownloadFragment's tinyDb, while every other mode treats the
 * fragment as a BrowserFragment. In that other mode, certain load errors set a WebViewError pref,
 * finished pages stop the pull-to-refresh spinner and track a login flag that shows or hides the
 * rlHeader bar, and each loaded resource injects JavaScript that restyles elements and hands
 * matched HTML to facebookDataGet callbacks. The fragment passed in must match the mode, because
 * each branch casts it directly.
 */
package app.browser

import ads.common.FacebookUtils
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ads.callbacks.BrowserFragment
import app.ads.callbacks.BrowserRunnable
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.FacebookViewInterface
import video.downloader.save.video.social.media.utils.custom_views.ObservableWebView

/**
 * mode selects the branch in each callback: only 0 has its own branch, and any other value falls
 * through to the else branches.
 */
class BrowserWebViewClient(mode: Int, fragment: androidx.fragment.app.Fragment) : WebViewClient() {
    val mode = mode
    val fragment = fragment

    companion object {
        const val MODE_INSTAGRAM = 0
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        when (mode) {
            MODE_INSTAGRAM -> {
                Log.e("ReelsSheet", "*********************************************")
                Log.e("ReelsSheet", "NotLoggedIn: onPageStarted")
                Log.e(
                    "ReelsSheet",
                    "NotLoggedIn: Copied Link is ${BrowserBottomSheet.copiedLink}"
                )
                Log.e("ReelsSheet", "NotLoggedIn: onPageStarted URL is $url")
                super.onPageStarted(view, url, favicon)
            }
            else -> super.onPageStarted(view, url, favicon)
        }
    }


    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return when (mode) {
            MODE_INSTAGRAM -> {
                // request!! throws a NullPointerException if the WebView passes no request;
                // returning true cancels the navigation, so the Instagram login page with a next
                // parameter never loads, and the false argument makes the prefix match
                // case-sensitive.
                val checkUrl = request!!.url.toString()
                if (checkUrl.startsWith(
                        "https://www.instagram.com/accounts/login/?next",
                        false
                    )
                ) {
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                }

            }
            else -> super.shouldOverrideUrlLoading(view, request) // Return super's result
        }
    }

    /**
     * In non-Instagram modes, error codes -6 and -2 set the WebViewError pref; the cast throws
     * ClassCastException if the fragment is not a BrowserFragment, and nothing here catches it.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError) {
        when (mode) {
            MODE_INSTAGRAM -> {
                Log.e("BrowserSheet- WV Error", "webViewSetupNotLoggedIn")
                Log.e("BrowserSheet- WV Error", view?.url.toString())
                Log.e(
                    "BrowserSheet- WV Error",
                    error.errorCode.toString() + " " + error.description
                )
                if (error.errorCode == -6) {
                }
            }
            else -> if (error.errorCode == -6 || error.errorCode == -2) {
                (fragment as BrowserFragment).prefs.putBoolean("WebViewError", true)
            }
        }
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)
    }

    /**
     * Older overload with the same rule as the one above, except that this one also calls super.
     */
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        when (mode) {
            MODE_INSTAGRAM -> {
                Log.e("BrowserSheet- WV Error", "webViewSetupNotLoggedIn")
                Log.e("BrowserSheet- WV Error", view?.url.toString())
                Log.e("BrowserSheet- WV Error", errorCode.toString() + " " + description)
            }
            else -> if (errorCode == -6 || errorCode == -2) {
                (fragment as BrowserFragment).prefs.putBoolean("WebViewError", true)
            }
        }
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        when (mode) {
            MODE_INSTAGRAM -> {
                // The value comes from FacebookUtils.getCookieValue for the page URL; a null url
                // becomes the string "null" through toString.
                val cookieValue = FacebookUtils.getCookieValue(url.toString(), "c_user")
                Log.e("onPageFinished", "onPageFinished: called c_user ${cookieValue} ")
                // A non-empty value is stored only while the saved login id is the string "null",
                // so the first value sticks: saved "null" and value "123" gives "123", and a later
                // "456" is ignored; a null or empty value resets the key to "null".
                if (cookieValue != null) {
                    val lengthOfCookie = cookieValue.length
                    if (lengthOfCookie > 0) {
                        val frag = (fragment as DownloadFragment)
                        if (frag.tinyDb.getLoginId("c_user") == "null") {
                            frag.tinyDb.putString("c_user", cookieValue)
                        }
                    } else {
                        (fragment as DownloadFragment).tinyDb.putString("c_user", "null")
                    }
                } else {
                    (fragment as DownloadFragment).tinyDb.putString("c_user", "null")
                }
                super.onPageFinished(view, url)

            }

            else -> {
                // The whole non-Instagram path is wrapped, so any exception, including a failed
                // cast, is printed and super.onPageFinished still runs.
                try {
                    Log.e("onPageFinished", "onPageFinished: called 1 ")
                    val fragment1 = (fragment as BrowserFragment)
                    // findViewById on a null fragment view yields null through the safe calls, so
                    // the spinner step is simply skipped when there is no view.
                    val refreshLayout = fragment1.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshWebview)
                    if (refreshLayout != null) {
                        refreshLayout.isRefreshing = false
                    }
                    if (url != null) {
                        Log.d("Frag-Finished", url)
                    }
                    // Login detection runs only once the WebView reports progress 100; any of the
                    // four Facebook addresses sets IsLoggedInFromBottomSheet, and the header is
                    // hidden whenever that flag is true.
                    if (fragment1.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)
                            ?.getProgress() == 100
                    ) {
                        if ((fragment1.view
                                ?.findViewById<ObservableWebView>(R.id.webViewBrowser)?.originalUrl == "https://m.facebook.com/home.php") || fragment1.view
                                ?.findViewById<ObservableWebView>(R.id.webViewBrowser)?.originalUrl == "https://www.facebook.com/home.php" || fragment1.view
                                ?.findViewById<ObservableWebView>(R.id.webViewBrowser)?.url == "https://m.facebook.com/?_rdr" || fragment1.view
                                ?.findViewById<ObservableWebView>(R.id.webViewBrowser)?.url == "https://www.facebook.com/?_rdr"
                        ) {
                            Log.d("FVD-TestLog", "Login Success")
                            fragment1.prefs.putBoolean("IsLoggedInFromBottomSheet", true)
                        }
                        if (fragment1.prefs.getBoolean("IsLoggedInFromBottomSheet")) {
                            fragment1.view
                                ?.findViewById<RelativeLayout>(R.id.rlHeader)?.visibility =
                                View.GONE
                        } else {
                            fragment1.view
                                ?.findViewById<RelativeLayout>(R.id.rlHeader)?.visibility =
                                View.VISIBLE
                        }
                    }
                    // This runs after the header update, so a page accepted by isFacebookHomeUrl
                    // clears the flag and loginUser only after the header was set from the old
                    // flag; the posted BrowserRunnable(fragment1, 1) runs later on the WebView's
                    // queue, after this callback returns.
                    if (FacebookUtils.isFacebookHomeUrl(url)) {
                        fragment1.prefs.putBoolean("IsLoggedInFromBottomSheet", false)
                        fragment1.viewModel.loginUser.setValue("")
                        fragment1.view
                            ?.findViewById<ObservableWebView>(R.id.webViewBrowser)?.post(
                                BrowserRunnable(fragment1, 1)
                            )
                        Log.d("FVD-TestLog", "Logout Success")
                    }
                    Log.e("getData", "onPageFinished")
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                super.onPageFinished(view, url)
            }
        }
    }


    override fun onLoadResource(view: WebView?, url: String?) {
        when (mode) {
            // Instagram mode ignores resource loads and does not call super.
            MODE_INSTAGRAM -> {

            }

            else -> {
                Log.e("getData", "onLoadResource")
                if (url != null) {
                    Log.d("Frag-Load Resource", url)
                }
                // Same four-address check as in onPageFinished, but without the progress test and
                // only logging; this cast sits outside the try, so a non-BrowserFragment throws
                // here.
                if ((fragment as BrowserFragment).view
                        ?.findViewById<ObservableWebView>(R.id.webViewBrowser)
                        ?.originalUrl == "https://m.facebook.com/home.php" || fragment
                        .view?.findViewById<ObservableWebView>(R.id.webViewBrowser)?.originalUrl == "https://www.facebook.com/home.php" || fragment
                        .view?.findViewById<ObservableWebView>(R.id.webViewBrowser)?.url == "https://m.facebook.com/?_rdr" || fragment
                        .view?.findViewById<ObservableWebView>(R.id.webViewBrowser)?.url == "https://www.facebook.com/?_rdr"
                ) {
                    Log.d("FVD-TestLog", "Login Success")
                }
                // This runs for every loaded resource, so the scripts re-run many times per page
                // and the same elements can be reported repeatedly. Three scripts add a 10px right
                // margin to elements with fixed class lists; four gather the innerHTML of elements
                // whose class matches a FacebookViewInterface constant and call the matching
                // facebookDataGet method only when at least one element matched.
                try {
                    //change the css
                    fragment.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)
                        ?.loadUrl("javascript:(function() { var items=document.getElementsByClassName('_52jh _7om2 _15kk _15ks _15km _4b47 _4b46 _9c2q'); for (var i = 0; i < items.length; i++) { items[i].style.marginRight = '10px'; }})()")

                    // Pass the inner HTML of matching elements to the JavaScript interface
                    fragment.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)
                        ?.loadUrl("javascript:(function() { const ary=[];\nvar parents=document.getElementsByClassName('" + FacebookViewInterface.FACEBOOK_WATCH_POSTS + "');\nfor (var j = 0; j < parents.length; j++) {\n\tary[j]=parents[j].innerHTML\n}\nif (parents.length > 0 ) {\nfacebookDataGet.onWatchPostLoading(ary)}})()")
                    fragment.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)
                        ?.loadUrl("javascript:(function() { const ary=[];\nvar parents=document.getElementsByClassName('" + FacebookViewInterface.FACEBOOK_FEED + "');\nfor (var j = 0; j < parents.length; j++) {\n\tary[j]=parents[j].innerHTML\n}\nif (parents.length > 0 ) {\nfacebookDataGet.onButtonFeed(ary)}})()")
                    fragment.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)
                        ?.loadUrl("javascript:(function() { const ary=[];\nvar parents=document.getElementsByClassName('" + FacebookViewInterface.FACEBOOK_SINGLE_POST + "');\nfor (var j = 0; j < parents.length; j++) {\n\tary[j]=parents[j].innerHTML\n}\nif (parents.length > 0 ) {\nfacebookDataGet.onSinglePostLoading(ary)}})()")
                    fragment.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)
                        ?.loadUrl("javascript:(function() { var items=document.getElementsByClassName('_52jh _7om2 _15kk _15ks _15km _4b47 _4b46 _9rg-'); for (var i = 0; i < items.length; i++) { items[i].style.marginRight = '10px'; }})()")
                    fragment.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)
                        ?.loadUrl("javascript:(function() { var items=document.getElementsByClassName('_7om2 _15kk _15ks _15km _4b47 _4b46 _868x _9dgw'); for (var i = 0; i < items.length; i++) { items[i].style.marginRight = '10px'; }})()")
                    fragment.view?.findViewById<ObservableWebView>(R.id.webViewBrowser)
                        ?.loadUrl("javascript:(function() { const ary=[];\nvar parents=document.getElementsByClassName('" + FacebookViewInterface.FACEBOOK_WATCH_POSTS_INTERNAL_LINK + "');\nfor (var j = 0; j < parents.length; j++) {\n\tary[j]=parents[j].innerHTML\n}\nif (parents.length > 0 ) {\nfacebookDataGet.onWatchPostInternalLink(ary)}})()")
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                super.onLoadResource(view, url)
            }
        }
    }

}
