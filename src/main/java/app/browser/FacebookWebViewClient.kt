/*
 * Serves as the WebViewClient for two WebViews in a browser bottom sheet, switching its behaviour
 * on mode. It watches page lifecycle callbacks and injects JavaScript into the page. The injected
 * code restyles elements and hands the inner HTML of matched posts to a page-side object named
 * facebookDataGet. It also reports video source data to an object named mJava. On page start and
 * finish it works out login and logout state from the URL and the c_user cookie, writing the
 * results to browserSheet.viewModel values and to the preference flags "RedirectionStatus",
 * "IsLoggedInFromBottomSheet" and "c_user". These flags link the callbacks: onPageFinished sets
 * RedirectionStatus once after spotting the home page, while onLoadResource and onPageStarted read
 * it and the login flag to decide whether to show tvRedirect or the initial dialog.
 */
package app.browser

import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ads.common.AppConstants
import ads.common.FacebookUtils
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.FacebookViewInterface

// mode 0 drives the not-logged-in WebView (webViewChrome), any other mode the logged-in one (webView).
class FacebookWebViewClient(val browserSheet: BrowserBottomSheet, val mode: Int) : WebViewClient() {

    /**
     * Both branches call the default implementation, so mode has no effect on history updates.
     */
    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        when(mode){
            1-> {
                super.doUpdateVisitedHistory(view,url,isReload)
            }
            else->{
                super.doUpdateVisitedHistory(view,url,isReload)
            }
        }
    }
    /**
     * Runs for every resource the page loads, so the scripts below are injected many times per
     * page. Each run queries the DOM afresh and picks up posts rendered since the last run, which
     * means the bridge can receive the same post HTML more than once. The order in each branch is:
     * restyle, collect posts, then restyle again.
     */
    override fun onLoadResource(view: WebView?, url: String?) {
        when(mode)
        {
            0 -> {
                // The catch is empty, so an exception in any step skips the remaining injections
                // and the super call without any log.
                try {
                    // A javascript: URL runs the script in the current page instead of navigating.
                    // Wrapping it in a function keeps its variables out of the page's globals.
                    // getElementsByClassName with several space-separated names matches only
                    // elements that carry all of them, and each match gets a 10px right margin.
                    browserSheet.getCachedView<WebView>(R.id.webViewChrome)?.loadUrl(
                        "javascript:(function() { " +
                                "var items=document.getElementsByClassName('_52jh _7om2 _15kk _15ks _15km _4b47 _4b46'); " +
                                "for (var i = 0; i < items.length; i++) { " +
                                "items[i].style.marginRight = '10px'; }})()"
                    )
                    // Collects the innerHTML of every element matching the FACEBOOK_WATCH_POSTS
                    // class list, in document order, and calls facebookDataGet.onWatchPostLoading
                    // with the array. For example, three matches send an array of three strings.
                    // Zero matches send nothing at all, so the receiver never sees an empty array.
                    browserSheet.getCachedView<WebView>(R.id.webViewChrome)?.loadUrl("javascript:(function() { const ary=[];\n" +
                            "var parents=document.getElementsByClassName('${FacebookViewInterface.FACEBOOK_WATCH_POSTS}');\n" +
                            "for (var j = 0; j < parents.length; j++) {\n\tary[j]=parents[j].innerHTML\n}\n" +
                            "if (parents.length > 0 ) {\n" +
                            "facebookDataGet.onWatchPostLoading(ary)}})()")
                    // Same collection pattern for FACEBOOK_FEED, delivered to
                    // facebookDataGet.onLoading.
                    browserSheet.getCachedView<WebView>(R.id.webViewChrome)?.loadUrl("javascript:(function() { const ary=[];\n" +
                            "var parents=document.getElementsByClassName('${FacebookViewInterface.FACEBOOK_FEED}');\n" +
                            "for (var j = 0; j < parents.length; j++) {\n\tary[j]=parents[j].innerHTML\n}\n" +
                            "if (parents.length > 0 ) {\n" +
                            "facebookDataGet.onLoading(ary)}})()")

                    // Same collection pattern for FACEBOOK_SINGLE_POST, delivered to
                    // facebookDataGet.onSinglePostLoading.
                    browserSheet.getCachedView<WebView>(R.id.webViewChrome)?.loadUrl("javascript:(function() { const ary=[];\n" +
                            "var parents=document.getElementsByClassName('${FacebookViewInterface.FACEBOOK_SINGLE_POST}');\n" +
                            "for (var j = 0; j < parents.length; j++) {\n\tary[j]=parents[j].innerHTML\n}\n" +
                            "if (parents.length > 0 ) {\n" +
                            "facebookDataGet.onSinglePostLoading(ary)}})()")
                    // A second restyle with its own class set, independent of the first; an
                    // element matching both simply gets the same margin twice.
                    browserSheet.getCachedView<WebView>(R.id.webViewChrome)?.loadUrl(
                        "javascript:(function() { " +
                                "var items=document.getElementsByClassName('_7om2 _15kk _15ks _15km _4b47 _4b46 _868x _9dgw'); " +
                                "for (var i = 0; i < items.length; i++) { " +
                                "items[i].style.marginRight = '10px'; }})()"
                    )
                    // super is called only after every injection has succeeded, because a throw
                    // earlier jumps straight to the catch.
                    super.onLoadResource(view, url)
                }catch (e:Exception){}
            }else->{
            // Logged-in branch. Unlike mode 0, exceptions here are printed rather than dropped
            // silently.
            try {
                // Hides the header while a login page loads. The header is shown again only by the
                // home-page checks in onPageStarted and onPageFinished.
                if (FacebookUtils.isFacebookLoginUrl(url)) {
                    browserSheet.getCachedView<LinearLayout>(R.id.llHeader)?.visibility = LinearLayout.GONE
                }
                // Matches only when the page was first requested as the mobile or desktop home.php
                // page and the current URL is exactly the site root with "?_rdr". The comparison
                // is exact, so any extra query text on either URL fails the test.
                if ((browserSheet.getCachedView<WebView>(R.id.webView)?.originalUrl == "https://m.facebook.com/home.php" ||
                    browserSheet.getCachedView<WebView>(R.id.webView)?.originalUrl == "https://www.facebook.com/home.php") &&
                    (browserSheet.getCachedView<WebView>(R.id.webView)?.url == "https://m.facebook.com/?_rdr" ||
                            browserSheet.getCachedView<WebView>(R.id.webView)?.url == "https://www.facebook.com/?_rdr")
                ) {
                    // tvRedirect is shown only until RedirectionStatus becomes true.
                    // onPageFinished hides it again once progress reaches 100.
                    if (!browserSheet.preferences.getBoolean("RedirectionStatus")) {
                        browserSheet.getCachedView<TextView>(R.id.tvRedirect)?.visibility = (TextView.VISIBLE)
                    }
                }
                // Same first restyle as mode 0, applied to the logged-in view.
                browserSheet.getCachedView<WebView>(R.id.webView)?.loadUrl(
                    "javascript:(function() { " +
                            "var items=document.getElementsByClassName('_52jh _7om2 _15kk _15ks _15km _4b47 _4b46'); " +
                            "for (var i = 0; i < items.length; i++) { " +
                            "items[i].style.marginRight = '10px'; }})()"
                )
                // From here on the collection scripts mirror mode 0 but target webView, so each
                // logged-in load reports to the same bridge methods.
                browserSheet.getCachedView<WebView>(R.id.webView)?.loadUrl("javascript:(function() { const ary=[];\n" +
                        "var parents=document.getElementsByClassName('${FacebookViewInterface.FACEBOOK_WATCH_POSTS}');\n" +
                        "for (var j = 0; j < parents.length; j++) {\n\tary[j]=parents[j].innerHTML\n}\n" +
                        "if (parents.length > 0 ) {\n" +
                        "facebookDataGet.onWatchPostLoading(ary)}})()")
                browserSheet.getCachedView<WebView>(R.id.webView)?.loadUrl("javascript:(function() { const ary=[];\n" +
                        "var parents=document.getElementsByClassName('${FacebookViewInterface.FACEBOOK_FEED}');\n" +
                        "for (var j = 0; j < parents.length; j++) {\n\tary[j]=parents[j].innerHTML\n}\n" +
                        "if (parents.length > 0 ) {\n" +
                        "facebookDataGet.onLoading(ary)}})()")

                browserSheet.getCachedView<WebView>(R.id.webView)?.loadUrl("javascript:(function() { const ary=[];\n" +
                        "var parents=document.getElementsByClassName('${FacebookViewInterface.FACEBOOK_SINGLE_POST}');\n" +
                        "for (var j = 0; j < parents.length; j++) {\n\tary[j]=parents[j].innerHTML\n}\n" +
                        "if (parents.length > 0 ) {\n" +
                        "facebookDataGet.onSinglePostLoading(ary)}})()")
                // A third class set: it is the first set plus one more class, so it matches a
                // subset of the elements the first restyle already touched.
                browserSheet.getCachedView<WebView>(R.id.webView)?.loadUrl(
                    "javascript:(function() { " +
                            "var items=document.getElementsByClassName('_52jh _7om2 _15kk _15ks _15km _4b47 _4b46 _9rg-'); " +
                            "for (var i = 0; i < items.length; i++) { " +
                            "items[i].style.marginRight = '10px'; }})()"
                )
                // A fourth class set, identical to the second restyle in mode 0.
                browserSheet.getCachedView<WebView>(R.id.webView)?.loadUrl(
                    "javascript:(function() { " +
                            "var items=document.getElementsByClassName('_7om2 _15kk _15ks _15km _4b47 _4b46 _868x _9dgw'); " +
                            "for (var i = 0; i < items.length; i++) { " +
                            "items[i].style.marginRight = '10px'; }})()"
                )
                // Only the logged-in view collects FACEBOOK_WATCH_POSTS_INTERNAL_LINK and delivers
                // it to facebookDataGet.onWatchPostInternalLink.
                browserSheet.getCachedView<WebView>(R.id.webView)?.loadUrl("javascript:(function() { const ary=[];\n" +
                        "var parents=document.getElementsByClassName('${FacebookViewInterface.FACEBOOK_WATCH_POSTS_INTERNAL_LINK}');\n" +
                        "for (var j = 0; j < parents.length; j++) {\n\tary[j]=parents[j].innerHTML\n}\n" +
                        "if (parents.length > 0 ) {\n" +
                        "facebookDataGet.onWatchPostInternalLink(ary)}})()")
                // Likewise only in this branch, FACEBOOK_WAS_LIVE matches go to
                // facebookDataGet.onWasLive when at least one element matches.
                browserSheet.getCachedView<WebView>(R.id.webView)?.loadUrl("javascript:(function() { const ary=[];\n" +
                        "var parents=document.getElementsByClassName('${FacebookViewInterface.FACEBOOK_WAS_LIVE}');\n" +
                        "for (var j = 0; j < parents.length; j++) {\n\tary[j]=parents[j].innerHTML\n}\n" +
                        "if (parents.length > 0 ) {\n" +
                        "facebookDataGet.onWasLive(ary)}})()")
                // As in mode 0, super is reached only when no step above has thrown.
                super.onLoadResource(view, url)
            }catch (e:Exception){
            e.printStackTrace()
        }
        }
        }

    }

    /**
     * Both branches defer to the default implementation.
     */
    override fun onPageCommitVisible(view: WebView?, url: String?) {
        when(mode){
            0-> {
                super.onPageCommitVisible(view, url)
            }
            else->{
                super.onPageCommitVisible(view, url)
            }
        }
    }

     /**
      * Runs once per navigation before content arrives. It updates login state from the URL and,
      * in the logged-in mode, may open the initial dialog.
      */
     override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        when(mode){

            // The debug logs print the URL and the shared BrowserBottomSheet.copiedLink on every
            // page start.
            0 -> {
                Log.e("missionLoading", "onPageStarted: 3")
                Log.e("BrowserSheetTest", "NotLoggedIn: onPageStarted")
                Log.e("BrowserSheetTest", "NotLoggedIn: Copied Link is ${BrowserBottomSheet.copiedLink}")
                Log.e("BrowserSheetTest", "NotLoggedIn: onPageStarted URL is ${url}")
                try {
                    // Reaching a URL that FacebookUtils.isFacebookHomeUrl accepts resets loginUser
                    // to an empty string, sets loginResult to true and shows the header again. The
                    // log lines label this as the logged-out state.
                    if (FacebookUtils.isFacebookHomeUrl(url)) {
                        browserSheet.viewModel.loginUser.value = ""
                        browserSheet.viewModel.loginResult.value = true
                        Log.e(
                            "WebviewLoginLogout",
                            "Out In From Bottom Sheet"
                        )
                        browserSheet.getCachedView<LinearLayout>(R.id.llHeader)?.visibility = (LinearLayout.VISIBLE)
                        Log.d("FVD-TestLog", "Logout Success")
                    } else {
                        // In this mode the non-home path only logs; no dialog is opened from the
                        // not-logged-in view.
                        if (!browserSheet.loadingDialogShowing) {
                            Log.e("missionLoading", "showInitialDialog: called from 4")
                        }
                    }
                } catch (e: Exception) {
                }
                // The super call sits outside the try, so it runs even when the checks above
                // throw.
                super.onPageStarted(view, url, favicon)
            }else->
        {
            Log.e("missionLoading", "onPageStarted: ")
            Log.e("BrowserSheetTest", "*********************************************")
            Log.e("BrowserSheetTest", "LoggedIn: onPageStarted")
            Log.e("BrowserSheetTest", "LoggedIn: Copied Link is ${BrowserBottomSheet.copiedLink}")
            Log.e("BrowserSheetTest", "LoggedIn: onPageStarted URL is ${url}")
            try {
                // Same logged-out handling as mode 0, but the loading overlay is also hidden here.
                if (FacebookUtils.isFacebookHomeUrl(url)) {
                    browserSheet.viewModel.loginUser.value = ""
                    browserSheet.viewModel.loginResult.value = true
                    Log.e(
                        "WebviewLoginLogout",
                        "Out In From Bottom Sheet"
                    )
                    browserSheet.getCachedView<LinearLayout>(R.id.llHeader)?.visibility = (LinearLayout.VISIBLE)
                    browserSheet.getCachedView<ConstraintLayout>(R.id.loading)?.visibility = (ConstraintLayout.GONE)
                    Log.d("FVD-TestLog", "Logout Success")
                } else {
                    // First-login path: this runs while IsLoggedInFromBottomSheet is still false.
                    // A URL containing "com/?_rdr" or "&_rdr" opens the initial dialog, but only
                    // if RedirectionStatus is false and no dialog is already showing.
                    if (!browserSheet.preferences.getBoolean("IsLoggedInFromBottomSheet")) {
                        if (url?.contains("com/?_rdr")!! || (url != null && url.contains("&_rdr"))) {
                            if (!browserSheet.preferences.getBoolean("RedirectionStatus")) {
                                if (!browserSheet.loadingDialogShowing) {
                                    Log.e(
                                        "WebviewLoginLogout",
                                        "Logged In From Bottom Sheet"
                                    )
                                    // The flag is set before the dialog opens, so every later page
                                    // start takes the else-if path below, even if
                                    // showInitialDialog throws.
                                    browserSheet.preferences.putBoolean("IsLoggedInFromBottomSheet", true)
                                    Log.e("missionLoading", "showInitialDialog: called from 1")
                                    browserSheet.showInitialDialog()
                                }
                            }
                        }
                    } else if ((url == null || !(url.contains("extid=") && (url.contains("_rdr") || url.contains("&ref=sharing"))))
                        && !browserSheet.loadingDialogShowing
                    ) {
                        // Reached once the flag is set. The dialog opens unless the URL contains
                        // "extid=" together with "_rdr" or "&ref=sharing". For example, a URL with
                        // "extid=" and "&ref=sharing" opens nothing, while one with "extid=" alone
                        // opens the dialog. A null URL also opens it.
                        Log.e("missionLoading", "showInitialDialog: called from 2")
                        browserSheet.showInitialDialog()
                    }
                }
            } catch (e: Exception) {
                // Exceptions are printed and super still runs after the try.
                e.printStackTrace()
            }
            super.onPageStarted(view, url, favicon)
        }
        }
    }
    /**
     * Runs when a page finishes loading. It updates the stored c_user value, and in the logged-in
     * mode it also detects login, redirects once to copiedLink, and injects the video-reporting
     * script.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        when(mode){
            0 ->{
                Log.e("CHECK_ERROR", "onPageFinished : ${view}")
                // url.toString() turns a null url into the text "null" before the cookie lookup.
                val cUserCookie = FacebookUtils.getCookieValue(url.toString(), "c_user")
                Log.e(
                    "onPageFinished",
                    "onPageFinished: called 4 c_user " + cUserCookie.toString() + " "
                )
                // A non-empty cookie is written only when getLoginId("c_user") returns the text
                // "null". A missing or empty cookie writes "null" back, which makes the next
                // non-empty cookie eligible to be stored.
                if (cUserCookie != null && cUserCookie.isNotEmpty()) {
                    if (browserSheet.preferences.getLoginId("c_user") == "null") {
                        browserSheet.preferences.putString("c_user", cUserCookie)
                    }

                } else {
                    browserSheet.preferences.putString("c_user", "null")
                }
                // The script runs in two parts. First, for each link whose href contains
                // "video_redirect", it removes the href and keeps the text between
                // "/video_redirect/?src=" and "&source" as a src attribute on the link's third
                // ancestor; for example, "/video_redirect/?src=ABC&source=x" yields "ABC". Second,
                // every div with a data-store JSON of type "video" gets src, title and description
                // attributes copied from src, dashManifest and videoURL, plus a click handler that
                // passes them to mJava.getData. Each such div is clicked at once, so every video
                // is reported on each finish without a tap. A data-store value that is not valid
                // JSON throws and stops the remaining divs.
                browserSheet.getCachedView<WebView>(R.id.webViewChrome)?.loadUrl(
                    "javascript:\n" +
                            "var a = document.querySelectorAll(\"a[href *= 'video_redirect']\");\n" +
                            "for (var i = 0; i < a.length; i++) {\n" +
                            "    var mainUrl = a[i].getAttribute(\"href\");\n" +
                            "    a[i].removeAttribute(\"href\");\n" +
                            "    mainUrl = mainUrl.split(\"/video_redirect/?src=\")[1];\n" +
                            "    mainUrl = mainUrl.split(\"&source\")[0];\n" +
                            "    var threeparent = a[i].parentNode.parentNode.parentNode;\n" +
                            "    threeparent.setAttribute(\"src\", mainUrl);\n" +
                            "    threeparent.onclick = function() {\n" +
                            "        var mainUrl1 = this.getAttribute(\"src\");\n" +
                            "    };\n" +
                            "}\n" +
                            "var k = document.querySelectorAll(\"div[data-store]\");\n" +
                            "for (var j = 0; j < k.length; j++) {\n" +
                            "    var h = k[j].getAttribute(\"data-store\");\n" +
                            "    var g = JSON.parse(h);\n" +
                            "    var jp = k[j].getAttribute(\"data-sigil\");\n" +
                            "    if (g.type === \"video\") {\n" +
                            "        if (jp == \"inlineVideo\") {\n" +
                            "            k[j].removeAttribute(\"data-sigil\");\n" +
                            "        }\n" +
                            "       \n" +
                            "        var url = g.src;\n" +
                            "        var mani = g.dashManifest;\n" +
                            "        var post_link = g.videoURL;\n" +
                            "        console.log(g.videoURL);\n" +
                            "        k[j].setAttribute(\"src\", g.src);\n" +
                            "        k[j].setAttribute(\"title\", g.dashManifest);\n" +
                            "        k[j].setAttribute(\"description\", g.videoURL);\n" +
                            "        k[j].onclick = function() {\n" +
                            "            var mainUrl = this.getAttribute(\"src\");\n" +
                            "            var title = this.getAttribute(\"title\");\n" +
                            "            var description = this.getAttribute(\"description\");\n" +
                            "            mJava.getData(mainUrl, title, description);\n" +
                            "        };\n" +
                            "        k[j].click();\n" +
                            "    }\n" +
                            "\n" +
                            "}"
                )
                // Not in a try, so a failure in the cookie or injection steps above propagates out
                // of this callback.
                super.onPageFinished(view, url)
            }else->
        {
            // Everything is inside one try; an exception anywhere skips super.onPageFinished
            // through the outer catch.
            try {
                val cUserCookie = FacebookUtils.getCookieValue(url.toString(), "c_user")
                Log.e(
                    "onPageFinished",
                    "onPageFinished: called 2 c_user " + cUserCookie.toString() + " "
                )
                if (cUserCookie != null && cUserCookie.isNotEmpty()) {
                    if (browserSheet.preferences.getLoginId("c_user") == "null") {
                        browserSheet.preferences.putString("c_user", cUserCookie)
                    }

                } else {
                    browserSheet.preferences.putString("c_user", "null")
                }
                // RedirectionStatus is read once here. Even after the login block below sets it to
                // true, the check near the end of this call still sees the old value.
                val status =
                    browserSheet.preferences.getBoolean("RedirectionStatus")
                // The login and redirect handling runs only when the view reports progress 100;
                // otherwise the method goes straight to super.
                if (browserSheet.getCachedView<WebView>(R.id.webView)?.progress == 100) {
                    // Hides the hint that onLoadResource, and the login block below, may have
                    // shown.
                    browserSheet.getCachedView<TextView>(R.id.tvRedirect)?.visibility = TextView.GONE
                    Log.d(
                        "FVD-TestLog",
                        "PROGRESS " + browserSheet.getCachedView<WebView>(R.id.webView) + "?.progress.toString()"
                    )
                    Log.d(
                        "FVD-TestLog",
                        "ORIGINAL " + browserSheet.getCachedView<WebView>(R.id.webView) + "?.originalUrl"
                    )
                    Log.d("FVD-TestLog", "URL " + browserSheet.getCachedView<WebView>(R.id.webView) + "?.url")
                    // An exact comparison with the mobile home.php page; the later terms also
                    // accept the same page with text appended.
                    val checkAppStart: Boolean =
                        (browserSheet.getCachedView<WebView>(R.id.webView)?.originalUrl == "https://m.facebook.com/home.php")
                    try {
                        // Login is recognised when either the original or the current URL equals,
                        // contains or starts with the mobile or desktop home.php page, when the
                        // current URL is exactly the root with "?_rdr", or when it contains
                        // "?paipv". The terms are evaluated left to right and stop at the first
                        // true one. For example, a home.php URL with a query appended fails the
                        // equality tests but matches the first contains test.
                        if (checkAppStart ||
                            browserSheet.getCachedView<WebView>(R.id.webView)?.originalUrl == "https://www.facebook.com/home.php" ||
                            browserSheet.getCachedView<WebView>(R.id.webView)?.url == "https://m.facebook.com/?_rdr" ||
                            browserSheet.getCachedView<WebView>(R.id.webView)?.url == "https://www.facebook.com/?_rdr" ||
                            browserSheet.getCachedView<WebView>(R.id.webView)?.originalUrl.let {
                                it!!.contains("https://m.facebook.com/home.php")
                            } || browserSheet.getCachedView<WebView>(R.id.webView)?.originalUrl.let {
                                it!!.contains("https://www.facebook.com/home.php")
                            } || browserSheet.getCachedView<WebView>(R.id.webView)?.url.let {
                                it!!.contains("https://m.facebook.com/home.php")
                            } || browserSheet.getCachedView<WebView>(R.id.webView)?.url.let {
                                it!!.contains("https://www.facebook.com/home.php")
                            } || browserSheet.getCachedView<WebView>(R.id.webView)?.originalUrl.let {
                                it!!.startsWith("https://m.facebook.com/home.php")
                            } || browserSheet.getCachedView<WebView>(R.id.webView)?.originalUrl.let {
                                it!!.startsWith("https://www.facebook.com/home.php")
                            } || browserSheet.getCachedView<WebView>(R.id.webView)?.url.let {
                                it!!.startsWith("https://m.facebook.com/home.php")
                            } || browserSheet.getCachedView<WebView>(R.id.webView)?.url.let {
                                it!!.startsWith("https://www.facebook.com/home.php")
                            } || browserSheet.getCachedView<WebView>(R.id.webView)?.url.let {
                                it!!.contains("https://m.facebook.com/?paipv")
                            }
                        ) {
                            Log.d("FVD-TestLog", "Login Success")
                            // loginState is set on every matching finish, while the block below
                            // runs only once per RedirectionStatus value.
                            browserSheet.viewModel.loginState.value = true
                            // One-time redirect: it marks RedirectionStatus, publishes copiedLink
                            // as loginUser, shows tvRedirect, loads copiedLink with cookies and
                            // the app's user agent, and hides the header. Later finishes skip this
                            // because the stored flag is now true.
                            if (!status) {
                                browserSheet.preferences.putBoolean("RedirectionStatus", true)
                                browserSheet.viewModel.loginUser.value = BrowserBottomSheet.copiedLink
                                browserSheet.getCachedView<TextView>(R.id.tvRedirect)?.visibility = TextView.VISIBLE
                                // The load is skipped when the view lookup returns null, but the
                                // remaining steps in this block still run.
                                browserSheet.getCachedView<WebView>(R.id.webView)?.let {
                                    FacebookUtils.loadUrlWithCookies(
                                        it,
                                        BrowserBottomSheet.copiedLink,
                                        AppConstants.USER_AGENT
                                    )
                                }
                                browserSheet.viewModel.loginResult.value = false
                                Log.e("WebviewLoginLogout", "Logged In From Bottom Sheet")
                                browserSheet.preferences.putBoolean("IsLoggedInFromBottomSheet", true)
                                browserSheet.getCachedView<LinearLayout>(R.id.llHeader)?.visibility = LinearLayout.GONE
                            }
                        }
                        // This uses the status value captured earlier, so on the finish that just
                        // ran the redirect it still sees false and sets the flag again.
                        if ((browserSheet.getCachedView<WebView>(R.id.webView)?.originalUrl == "https://m.facebook.com/home.php" ||
                            browserSheet.getCachedView<WebView>(R.id.webView)?.originalUrl == "https://www.facebook.com/home.php") &&
                            (browserSheet.getCachedView<WebView>(R.id.webView)?.url == "https://m.facebook.com/?_rdr" ||
                                    browserSheet.getCachedView<WebView>(R.id.webView)?.url == "https://www.facebook.com/?_rdr")
                        ) {
                            if (!status) {
                                Log.e("WebviewLoginLogout", "Logged In From Bottom Sheet")
                                browserSheet.preferences.putBoolean("IsLoggedInFromBottomSheet", true)
                            }
                        }
                        // Four exact URL matches, tried in order; the first match sets
                        // IsLoggedInFromBottomSheet and the rest are skipped. The flag is set
                        // whatever the value of RedirectionStatus.
                        if (browserSheet.getCachedView<WebView>(R.id.webView)?.originalUrl == "https://m.facebook.com/home.php") {
                            Log.d("FVD-TestLog", "Login Success")
                            Log.e("WebviewLoginLogout", "Logged In From Bottom Sheet")
                            browserSheet.preferences.putBoolean("IsLoggedInFromBottomSheet", true)
                        } else if (browserSheet.getCachedView<WebView>(R.id.webView)?.originalUrl == "https://www.facebook.com/home.php") {
                            Log.d("FVD-TestLog", "Login Success")
                            Log.e("WebviewLoginLogout", "Logged In From Bottom Sheet")
                            browserSheet.preferences.putBoolean("IsLoggedInFromBottomSheet", true)
                        } else if (browserSheet.getCachedView<WebView>(R.id.webView)?.url == "https://m.facebook.com/?_rdr") {
                            Log.d("FVD-TestLog", "Login Success")
                            Log.e("WebviewLoginLogout", "Logged In From Bottom Sheet")
                            browserSheet.preferences.putBoolean("IsLoggedInFromBottomSheet", true)
                        } else if (browserSheet.getCachedView<WebView>(R.id.webView)?.url == "https://www.facebook.com/?_rdr") {
                            Log.d("FVD-TestLog", "Login Success")
                            Log.e("WebviewLoginLogout", "Logged In From Bottom Sheet")
                            browserSheet.preferences.putBoolean("IsLoggedInFromBottomSheet", true)
                        }

                        if (url != null) {
                            Log.d("Sheet-Finished", url)
                        }
                        // Runs after the login block in the same call, so when both apply, the
                        // empty loginUser and the true loginResult written here are the values
                        // left in place.
                        if (FacebookUtils.isFacebookHomeUrl(url)) {
                            browserSheet.viewModel.loginUser.value = ""
                            browserSheet.viewModel.loginResult.value = true
                            Log.e(
                                "WebviewLoginLogout",
                                "Out In From Bottom Sheet"
                            )
                            browserSheet.getCachedView<LinearLayout>(R.id.llHeader)?.visibility = (LinearLayout.VISIBLE)
                            browserSheet.getCachedView<ConstraintLayout>(R.id.loading)?.visibility = (ConstraintLayout.GONE)
                            Log.d("FVD-TestLog", "Logout Success")
                        }
                        // Same video-reporting script as in mode 0, injected into the logged-in
                        // view.
                        browserSheet.getCachedView<WebView>(R.id.webView)?.loadUrl(
                            "javascript:\n" +
                                    "var a = document.querySelectorAll(\"a[href *= 'video_redirect']\");\n" +
                                    "for (var i = 0; i < a.length; i++) {\n" +
                                    "    var mainUrl = a[i].getAttribute(\"href\");\n" +
                                    "    a[i].removeAttribute(\"href\");\n" +
                                    "    mainUrl = mainUrl.split(\"/video_redirect/?src=\")[1];\n" +
                                    "    mainUrl = mainUrl.split(\"&source\")[0];\n" +
                                    "    var threeparent = a[i].parentNode.parentNode.parentNode;\n" +
                                    "    threeparent.setAttribute(\"src\", mainUrl);\n" +
                                    "    threeparent.onclick = function() {\n" +
                                    "        var mainUrl1 = this.getAttribute(\"src\");\n" +
                                    "    };\n" +
                                    "}\n" +
                                    "var k = document.querySelectorAll(\"div[data-store]\");\n" +
                                    "for (var j = 0; j < k.length; j++) {\n" +
                                    "    var h = k[j].getAttribute(\"data-store\");\n" +
                                    "    var g = JSON.parse(h);\n" +
                                    "    var jp = k[j].getAttribute(\"data-sigil\");\n" +
                                    "    if (g.type === \"video\") {\n" +
                                    "        if (jp == \"inlineVideo\") {\n" +
                                    "            k[j].removeAttribute(\"data-sigil\");\n" +
                                    "        }\n" +
                                    "       \n" +
                                    "        var url = g.src;\n" +
                                    "        var mani = g.dashManifest;\n" +
                                    "        var post_link = g.videoURL;\n" +
                                    "        console.log(g.videoURL);\n" +
                                    "        k[j].setAttribute(\"src\", g.src);\n" +
                                    "        k[j].setAttribute(\"title\", g.dashManifest);\n" +
                                    "        k[j].setAttribute(\"description\", g.videoURL);\n" +
                                    "        k[j].onclick = function() {\n" +
                                    "            var mainUrl = this.getAttribute(\"src\");\n" +
                                    "            var title = this.getAttribute(\"title\");\n" +
                                    "            var description = this.getAttribute(\"description\");\n" +
                                    "            mJava.getData(mainUrl, title, description);\n" +
                                    "        };\n" +
                                    "        k[j].click();\n" +
                                    "    }\n" +
                                    "\n" +
                                    "}"
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Returning here skips super.onPageFinished for this page, whereas the
                        // outer catch falls through without calling it either.
                        return
                    }
                }
                super.onPageFinished(view, url)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        }
    }

    /**
     * Request-based error callback. In mode 0 it only logs and never calls super; in the other
     * mode it logs and delegates to super.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest, error: WebResourceError) {
        when(mode)
        {
            0->{
                Log.e("BrowserSheet- WV Error", "webViewSetupNotLoggedIn")
                Log.e("BrowserSheet- WV Error", view?.url.toString())
                Log.e(
                    "BrowserSheet- WV Error",
                    "${error.errorCode} ${error.description}"
                )
                // Both listed codes have empty branches and any other code matches nothing, so in
                // this mode an error ends after logging.
                when (error.errorCode) {
                    WebViewClient.ERROR_HOST_LOOKUP -> {
                    }
                    WebViewClient.ERROR_UNSUPPORTED_SCHEME -> {
                    }

                }
            }
            else->
            {
                Log.e("BrowserSheet- WV Error", "webViewSetupLoggedIn")
                Log.e("BrowserSheet- WV Error", view?.url.toString())
                super.onReceivedError(view, request, error)
            }
        }

    }

    /**
     * Older error callback taking a code and a URL. Both modes call super, and mode 0 also logs
     * the code and description.
     */
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        when(mode)
        {
            0->{
                Log.e("BrowserSheet- WV Error", "webViewSetupNotLoggedIn")
                Log.e("BrowserSheet- WV Error", view?.url.toString())
                Log.e(
                    "BrowserSheet- WV Error",
                    "$errorCode $description"
                )
                super.onReceivedError(view, errorCode, description, failingUrl)

            }else->
        {
            super.onReceivedError(view, errorCode, description, failingUrl)
        }
        }

    }

    /**
     * Both branches call the default implementation, which returns null, so the WebView fetches
     * every request itself.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        return when(mode)
        {
            1->
            {
                super.shouldInterceptRequest(view, request)
            }
            else->
            {
                super.shouldInterceptRequest(view, request)
            }
        }
    }

    /**
     * The default implementation that both branches call passes the request's URL to the string
     * overload below, so the mode 0 filter there also applies to these requests.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
        when(mode)
        {
            1-> {
                return super.shouldOverrideUrlLoading(view, request)
            }
            else->{
                return super.shouldOverrideUrlLoading(view,request)
            }
        }
    }

    /**
     * In mode 0 the result is false for any URL starting with "http", which also covers "https",
     * so the WebView loads it. Any other scheme, or a null URL, returns true and the load is
     * cancelled without being handled here. For example, "intent:" links go nowhere.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        when(mode)
        {
            0->{
                // Only http(s) links are loaded by the WebView itself.
                return !(url != null && url.startsWith("http")) && !(url != null && url.startsWith("https"))
            }
            else->{return super.shouldOverrideUrlLoading(view, url) }
        }
    }
}
