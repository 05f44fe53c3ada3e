package app.browser

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.jvm.internal.Ref
import ads.common.FacebookUtils
import video.downloader.save.video.social.media.models.FacebookViewInterface
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.R as AppR

/**
 * Selects behaviour by kind. With 0 the sheet must be a BrowserBottomSheet, and with any other
 * value onPageFinished needs the reels sheet (DownloadFragment), since those casts run outside any
 * catch.
 */
class FacebookWebClient(
    val sheet: BottomSheetDialogFragment,
    val url: String,
    val kind: Int
) : WebViewClient() {

    /**
     * With kind 0, a home URL means the user is logged out: loginUser is cleared, loginResult
     * becomes true, the header is shown and the loading view is hidden. Any other URL opens the
     * initial dialog, unless it is already showing.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        when (kind) {
            0 -> {
                Log.e("missionLoading", "onPageStarted: 2 ")

                Log.e("BrowserSheetTest", "*********************************************")
                Log.e("BrowserSheetTest", "NotLoggedIn: onPageStarted")
                Log.e("BrowserSheetTest", "NotLoggedIn: Copied Link is " + BrowserBottomSheet.copiedLink)
                Log.e("BrowserSheetTest", "NotLoggedIn: onPageStarted URL is $url")

                // Stays false unless the home-URL check succeeds.
                var isHeader = false

                try {
                    isHeader = FacebookUtils.isFacebookHomeUrl(url)
                } catch (e: Exception) {
                    // If the URL check throws, the sheet is left untouched. The return also skips
                    // the base call at the end, so the base runs exactly once.
                    super.onPageStarted(view, url, favicon)
                    return
                }

                try {
                    // This cast sits inside the try, so a sheet of another type is swallowed here
                    // and only the final base call runs.
                    val browserSheet = sheet as BrowserBottomSheet
                    if (isHeader) {
                        browserSheet.viewModel.loginUser.value = ""
                        browserSheet.viewModel.loginResult.value = true
                        Log.e("WebviewLoginLogout", "Out In From Bottom Sheet")
                        browserSheet.getCachedView<LinearLayout>(AppR.id.llHeader)?.visibility = View.VISIBLE
                        browserSheet.getCachedView<ConstraintLayout>(AppR.id.loading)?.visibility = View.GONE
                        Log.d("FVD-TestLog", "Logout Success")
                    } else {
                        // The loadingDialogShowing flag stops later page starts from calling
                        // showInitialDialog again while the dialog is still up.
                        if (!browserSheet.loadingDialogShowing) {
                            Log.e("missionLoading", "showInitialDialog: called from 3")
                            browserSheet.showInitialDialog()
                        }


                    }


                } catch (e: Exception) {

                }




            }

            else -> {
                // Other kinds only call the base class. The return skips the base call at the end,
                // so it is not made twice.
                super.onPageStarted(view, url, favicon)
                return

            }
        }
        // Reached only for kind 0, both after a normal pass and after a swallowed exception.
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        when (kind) {
            0 -> {
                // Reads the c_user cookie for the URL that just finished. A null url becomes the
                // text "null" through toString.
                val str2 = FacebookUtils.getCookieValue(url.toString(), "c_user")
                Log.e("onPageFinished", "onPageFinished: called 3 c_user $str2 ")

                val browserSheet = sheet as BrowserBottomSheet
                // The literal string "null" is stored as the logged-out marker, rather than
                // removing the key.
                if (str2 == null || str2.isEmpty()) {
                    browserSheet.preferences.putString("c_user", "null")
                } else {
                    // A found cookie is written only over the "null" marker, so the first id seen
                    // is kept. Example: stored "null" and cookie 123 stores 123. A later cookie of
                    // 456 leaves 123 in place until a page finishes with no cookie and resets the
                    // value to "null".
                    if (browserSheet.preferences.getLoginId("c_user").equals("null")) {
                        browserSheet.preferences.putString("c_user", str2);
                    }

                }
                // Tags inline videos so that a tap hands their sources to the mJava bridge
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


            }

            else -> {
                // Other kinds call the base first, then schedule the delayed task.
                super.onPageFinished(view, url)
                // Any kind other than 0 must come with the reels sheet; this cast is outside
                // the try.
                val reelsSheet = sheet as DownloadFragment
                // Every finished page reuses the reels sheet's handler, so all delayed work for
                // that sheet goes through one queue.
                val mainHandler = reelsSheet.mainHandler
                try {
                    // Passing null removes every pending callback and message on the handler, so
                    // only the newest task is left. Example: finishes at 0 s and 2 s give a single
                    // task that runs at 5 s.
                    mainHandler.removeCallbacksAndMessages(null)
                    // The task gets the url given at construction, not the url of the page that
                    // just finished.
                    mainHandler.postDelayed(DelayedWebViewTask(reelsSheet, this.url, 0), 3000L)
                } catch (e: Exception) {

                }

                // Skips the trailing base call, which already ran at the top of this branch.
                return

            }
        }
        // Reached only for kind 0, after the script has been injected.
        super.onPageFinished(view, url)
    }

    /**
     * Returning false lets the WebView load the URL; returning true cancels the navigation.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        when (kind) {
            0 -> {
                Log.e("CHECK_ERROR", "shouldOverrideUrlLoading : $view")


                if ((url?.startsWith(
                        "http",
                        false
                    ) == true) || (url?.startsWith("https", false) == true)
                ) {
                    // Web links load normally in the primary WebView.
                    return false
                }
                // A fullscreen video link is replayed in the desktop-mode WebView
                if (url?.startsWith(
                        "fb://fullscreen",
                        false
                    ) == true && !this.url.contains("watch", false)
                ) {
                    val browserSheet = sheet as BrowserBottomSheet
                    // The primary page is stopped before the second WebView takes over.
                    browserSheet.getCachedView<WebView>(R.id.webView)?.stopLoading()
                    try {
                        Log.e("BrowserSheetTest", "Chrome Setup Started")
                        // This throws when videoInfo or its link is null. The catch then skips
                        // the setup before the flag is set and the views are swapped.
                        browserSheet.viewModel.prefetchedInfo?.postLink!!
                        // Set only after the postLink check has passed, so a failed check leaves
                        // the flag unchanged.
                        browserSheet.javascriptEvaluated = true
                        // The desktop-mode view replaces the primary view and the header on
                        // screen.
                        browserSheet.getCachedView<WebView>(AppR.id.webViewChrome)?.visibility = View.VISIBLE
                        browserSheet.getCachedView<WebView>(R.id.webView)?.visibility = View.GONE
                        browserSheet.getCachedView<LinearLayout>(AppR.id.llHeader)?.visibility = View.GONE
                        // A mutable holder starting at 500, shared with ProgressChromeClient2
                        // instead of a plain long value.
                        val delayRef = Ref.LongRef()
                        delayRef.element = 500L
                        // Scripts must be enabled for the injected scripts and bridge calls to run
                        // in this view.
                        browserSheet.getCachedView<WebView>(AppR.id.webViewChrome)?.settings?.javaScriptEnabled = true
                        browserSheet.getCachedView<WebView>(AppR.id.webViewChrome)?.settings?.loadWithOverviewMode = true
                        browserSheet.getCachedView<WebView>(AppR.id.webViewChrome)?.settings?.setRenderPriority(
                            WebSettings.RenderPriority.HIGH
                        )
                        browserSheet.getCachedView<WebView>(AppR.id.webViewChrome)?.settings?.mediaPlaybackRequiresUserGesture =
                            true
                        browserSheet.getCachedView<WebView>(AppR.id.webViewChrome)?.settings?.domStorageEnabled = true
                        browserSheet.getCachedView<WebView>(AppR.id.webViewChrome)?.settings?.useWideViewPort = true
                        browserSheet.getCachedView<WebView>(AppR.id.webViewChrome)?.settings?.cacheMode = 1
                        // A desktop Windows Chrome user agent, so the site is asked for its
                        // desktop page.
                        browserSheet.getCachedView<WebView>(AppR.id.webViewChrome)?.settings?.userAgentString =
                            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/107.0.0.0 Safari/537.36"
                        // Registers the sheet under mJava, the name the injected video scripts
                        // call getData on.
                        browserSheet.getCachedView<WebView>(AppR.id.webViewChrome)?.addJavascriptInterface(
                            browserSheet, "mJava"
                        )
                        // The !! here throws if the view cannot be found, and the catch then skips
                        // the rest of the setup.
                        browserSheet.getCachedView<WebView>(AppR.id.webViewChrome)!!.addJavascriptInterface(
                            FacebookViewInterface(
                                browserSheet.getCachedView<WebView>(AppR.id.webViewChrome)!!, browserSheet.viewModel
                            ), "facebookDataGet"
                        )
                        // Queues BrowserViewTask with 2 on the view's message queue, so it runs
                        // after this callback returns.
                        browserSheet.getCachedView<WebView>(AppR.id.webViewChrome)?.post(BrowserViewTask(browserSheet, 2))
                        // The chrome client and web client are set last, after the bridges are
                        // registered.
                        browserSheet.getCachedView<WebView>(AppR.id.webViewChrome)?.webChromeClient = ProgressChromeClient2(
                            browserSheet, delayRef, 0
                        )
                        browserSheet.getCachedView<WebView>(AppR.id.webViewChrome)?.webViewClient =
                            FacebookWebViewClient(browserSheet, 0)
                    } catch (e: Exception) {
                    }
                    return true
                }
                // Other non-HTTP schemes are never loaded in the WebView
                return true
            }

            else -> {
                return if (!url!!.startsWith(
                        "fb://",
                        false
                    ) && !url!!.startsWith("blob:", false)
                ) super.shouldOverrideUrlLoading(view, url) else true
            }
        }
    }


    /**
     * With kind 0, errors reported through this overload are only logged and the base method is
     * not called. Other kinds defer to the base.
     */
    override fun onReceivedError(webView: WebView?, webResourceRequest: WebResourceRequest?, webResourceError: WebResourceError) {
        when (kind) {
            0 -> {
                FacebookUtils.permissions
                Log.e("BrowserSheet- WV Error", "webViewSetupNotLoggedIn")
                Log.e("BrowserSheet- WV Error", webView?.url.toString())
                Log.e(
                    "BrowserSheet- WV Error",
                    webResourceError.errorCode.toString() + " " + webResourceError.description
                )
                webResourceError.errorCode
            }

            else -> {
                super.onReceivedError(webView, webResourceRequest, webResourceError)
                return
            }
        }

    }

    /**
     * Kind 0 only logs the request headers. Returning null lets the WebView fetch the resource
     * itself.
     */
    override fun shouldInterceptRequest(webView: WebView?, webResourceRequest: WebResourceRequest): WebResourceResponse? {
        when (kind) {
            0 -> {
                Log.e("BrowserSheetTest", "request.getRequestHeaders()::" + webResourceRequest.requestHeaders)
                return null
            }

            else -> {
                return super.shouldInterceptRequest(webView, webResourceRequest)
            }
        }
    }

    /**
     * With kind 0, this runs on every resource load, so all five scripts run many times per page.
     * Each script does nothing when no element matches.
     */
    override fun onLoadResource(view: WebView?, url: String?) {
        when (kind) {
            0 -> {
                try {
                    val browserSheet = sheet as BrowserBottomSheet
                    // Adds a 10px right margin to every element whose class list matches.
                    browserSheet.getCachedView<WebView>(R.id.webView)?.loadUrl("javascript:(function() { var items=document.getElementsByClassName('_52jh _7om2 _15kk _15ks _15km _4b47 _4b46'); for (var i = 0; i < items.length; i++) { items[i].style.marginRight = '10px'; }})()")
                    // Hands the markup of loaded posts to the facebookDataGet bridge
                    browserSheet.getCachedView<WebView>(R.id.webView)?.loadUrl(
                        "javascript:(function() { const ary=[];\n" +
                                "var parents=document.getElementsByClassName('" + FacebookViewInterface.FACEBOOK_WATCH_POSTS + "');\n" +
                                "for (var j = 0; j < parents.length; j++) {\n" +
                                "	ary[j]=parents[j].innerHTML\n" +
                                "}\n" +
                                "if (parents.length > 0 ) {\n" +
                                "facebookDataGet.onWatchPostLoading(ary)" +
                                "}" +
                                "})()"
                    )
                    // Sends an array of innerHTML strings, in document order, to onLoading. The
                    // bridge is called only when at least one element matches.
                    browserSheet.getCachedView<WebView>(R.id.webView)?.loadUrl(
                        "javascript:(function() { const ary=[];\n" +
                                "var parents=document.getElementsByClassName('" + FacebookViewInterface.FACEBOOK_FEED + "');\n" +
                                "for (var j = 0; j < parents.length; j++) {\n" +
                                "	ary[j]=parents[j].innerHTML\n" +
                                "}\n" +
                                "if (parents.length > 0 ) {\n" +
                                "facebookDataGet.onLoading(ary)" +
                                "}" +
                                "})()"
                    )
                    // The same pattern for single posts, sent to onSinglePostLoading.
                    browserSheet.getCachedView<WebView>(R.id.webView)?.loadUrl(
                        "javascript:(function() { const ary=[];\n" +
                                "var parents=document.getElementsByClassName('" + FacebookViewInterface.FACEBOOK_SINGLE_POST + "');\n" +
                                "for (var j = 0; j < parents.length; j++) {\n" +
                                "	ary[j]=parents[j].innerHTML\n" +
                                "}\n" +
                                "if (parents.length > 0 ) {\n" +
                                "facebookDataGet.onSinglePostLoading(ary)" +
                                "}" +
                                "})()"
                    )
                    // A second margin fix for elements with a different class list.
                    browserSheet.getCachedView<WebView>(R.id.webView)?.loadUrl("javascript:(function() { var items=document.getElementsByClassName('_7om2 _15kk _15ks _15km _4b47 _4b46 _868x _9dgw'); for (var i = 0; i < items.length; i++) { items[i].style.marginRight = '10px'; }})()")

                    // The base runs only if every injection succeeded, because an exception jumps
                    // past it into the empty catch.
                    super.onLoadResource(view, url)
                } catch (e: Exception) {
                }
                return


            }

            else -> {
                // Other kinds only call the base class.
                super.onLoadResource(view, url)
                return
            }
        }
    }

    /**
     * The older error overload. Kind 0 logs the code and description and then still calls the
     * base, unlike the request-based overload above.
     */
    override fun onReceivedError(webView: WebView?, i: Int, str: String?, str2: String?) {
        when (kind) {
            0 -> {
                FacebookUtils.permissions
                Log.e("BrowserSheet- WV Error", "webViewSetupNotLoggedIn")
                Log.e("BrowserSheet- WV Error", webView?.url.toString())
                Log.e("BrowserSheet- WV Error", "$i $str")
                super.onReceivedError(webView, i, str, str2)

            }

            else -> {
                // Other kinds only call the base class.
                super.onReceivedError(webView, i, str, str2)
                return
            }
        }


    }

    /**
     * Both branches call only the base class, so this callback acts the same for every kind.
     */
    override fun onPageCommitVisible(webView: WebView?, str: String?) {
        when (kind) {
            0 -> {
                super.onPageCommitVisible(webView, str)
            }

            else -> {
                super.onPageCommitVisible(webView, str)
                return
            }
        }



    }
}
