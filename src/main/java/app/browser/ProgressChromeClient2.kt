/*
 * Drives the owner's bottom-sheet progress bar while a page loads. On a full load it hides the
 * bar. If the URL is a Facebook video link that differs from owner.defaultUrl, it runs a script
 * returning the body's outerHTML and passes the result to JsValueCallback, which stores it and
 * later opens the options sheet. Otherwise it dismisses the loading dialog, unless the URL is one
 * of the two _rdr redirect URLs. The kinds differ in which WebView runs the script and which
 * JsValueCallback kind gets the result.
 */
package app.browser

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import ads.common.FacebookUtils
import video.downloader.save.video.social.media.R
import kotlin.jvm.internal.Ref

internal class ProgressChromeClient2(
    private val owner: BrowserBottomSheet,
    private val handlerDelay: Ref.LongRef,
    private val kind: Int,
) : WebChromeClient() {
  public override fun onProgressChanged(view: WebView?, newProgress: Int) {
    when (kind) {
      0 -> {
        super.onProgressChanged(view, newProgress)
        // Any exception in this kind is swallowed, leaving the UI as it was.
        try {
          val progressBar =
              owner.getCachedView<ProgressBar>(R.id.progressBarBottomSheet)
          if (progressBar != null) {
            // Both newProgress and view.getProgress() must be 100. Any other case, including a
            // null view, shows the bar instead.
            if (newProgress == 100 && view != null && view.getProgress() == 100) {
              progressBar.visibility = View.GONE
              val pageUrl = view?.getUrl()
              if (pageUrl != null) {
                // Example: a Facebook video URL triggers extraction when defaultUrl is empty or
                // holds an earlier page. Loading the same URL again, after JsValueCallback set
                // defaultUrl to it, falls to the dialog branch.
                if (FacebookUtils.isFacebookVideoLink(pageUrl) &&
                        (owner.defaultUrl == "" || owner.defaultUrl != pageUrl)) {
                  val textRedirect =
                      owner.getCachedView<TextView>(R.id.tvRedirect)
                  if (textRedirect != null) {
                    textRedirect.visibility = View.GONE
                  }
                  val webView = owner.getCachedView<WebView>(R.id.webViewChrome)
                  if (webView != null) {
                    // The script runs in the cached webViewChrome, not in the reporting view, and
                    // its result reaches JsValueCallback kind 0 with pageUrl as extra.
                    val javascript = "(function(){return window.document.body.outerHTML})();"
                    webView.evaluateJavascript(javascript, JsValueCallback(owner, pageUrl,
                        handlerDelay, 0))
                  }
                } else {
                  // The loading dialog stays open on the two _rdr URLs. A later full load of
                  // another URL dismisses it.
                  if (pageUrl !=
                      "https://m.facebook.com/?_rdr" && pageUrl !=
                      "https://www.facebook.com/?_rdr") {
                    owner.dismissLoadingDialog()
                  }
                }
              }
            } else {
              progressBar.visibility = View.VISIBLE
            }
            progressBar.progress = newProgress
          }
        } catch (e: Exception) {
        }
      }
      1 -> {
        super.onProgressChanged(view, newProgress)
        val progressBar =
            owner.getCachedView<ProgressBar>(R.id.progressBarBottomSheet)
        if (progressBar != null) {
          try {
            if (newProgress == 100 && view != null && view.getProgress() == 100) {
              val hiddenBar =
                  owner.getCachedView<ProgressBar>(R.id.progressBarBottomSheet)
              if (hiddenBar != null) {
                hiddenBar.visibility = View.GONE
              }
              // Here a null URL throws at !!, and the exception is caught and printed below. Kinds
              // 0 and else skip that case instead.
              val pageUrl = view?.getUrl()!!
              if (FacebookUtils.isFacebookVideoLink(pageUrl) &&
                      (owner.defaultUrl == "" || owner.defaultUrl != view.getUrl())) {
                val webView =
                    owner.getCachedView<WebView>(R.id.webView)
                if (webView != null) {
                  val javascript = "(function(){return window.document.body.outerHTML})();"
                  // This kind runs the script in the cached webView and passes the reporting view
                  // itself to JsValueCallback kind 2, which reads the URL when the result arrives.
                  webView.evaluateJavascript(javascript, JsValueCallback(owner, view, handlerDelay, 2))
                }
              } else {
                if (view != null) {
                  val pgUrlCompare = view.url!!
                  if (pgUrlCompare != "https://m.facebook.com/?_rdr" && pgUrlCompare != "https://www.facebook.com/?_rdr") {
                    owner.dismissLoadingDialog()
                  }
                }
              }
            } else {
              val shownBar =
                  owner.getCachedView<ProgressBar>(R.id.progressBarBottomSheet)
              if (shownBar != null) {
                shownBar.visibility = View.VISIBLE
              }
            }
            val progressBar2 = owner.getCachedView<ProgressBar>(R.id.progressBarBottomSheet)
            if (progressBar2 != null) {
              progressBar2.progress = newProgress
            }
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }
      }
      else -> {
        // This kind matches kind 0, except that the script runs in the cached webView and results
        // go to JsValueCallback kind 1.
        super.onProgressChanged(view, newProgress)
        try {
          val progressBar =
              owner.getCachedView<ProgressBar>(R.id.progressBarBottomSheet)
          if (progressBar != null) {
            if (newProgress == 100 && view != null && view.getProgress() == 100) {
              progressBar.visibility = View.GONE
              val pageUrl = view?.getUrl()
              if (pageUrl != null) {
                if (FacebookUtils.isFacebookVideoLink(pageUrl) &&
                        (owner.defaultUrl == "" || owner.defaultUrl != pageUrl)) {
                  val textRedirect =
                      owner.getCachedView<TextView>(R.id.tvRedirect)
                  if (textRedirect != null) {
                    textRedirect.visibility = View.GONE
                  }
                  val webView =
                      owner.getCachedView<WebView>(R.id.webView)
                  if (webView != null) {
                    val javascript = "(function(){return window.document.body.outerHTML})();"
                    webView.evaluateJavascript(javascript, JsValueCallback(owner, pageUrl,
                        handlerDelay, 1))
                  }
                } else {
                  if (pageUrl !=
                      "https://m.facebook.com/?_rdr" && pageUrl !=
                      "https://www.facebook.com/?_rdr") {
                    owner.dismissLoadingDialog()
                  }
                }
              }
            } else {
              progressBar.visibility = View.VISIBLE
            }
            progressBar.progress = newProgress
          }
        } catch (e: Exception) {
        }
      }
    }
  }

  companion object {
    /**
     * Kind 0 selects the webViewChrome branch.
     */
    const val DEFAULT_KIND: Int = 0
  }
}
