package app.browser

import ads.common.FacebookUtils
import android.util.JsonReader
import android.util.JsonToken
import android.webkit.WebView
import java.io.StringReader
import video.downloader.save.video.social.media.R

/**
 * Work the reels sheet posts to its web view. Kind 1 loads url with the sheet's cookies and user
 * agent, kind 2 loads it again after the page read was not usable, and kind 0 reads the loaded
 * page's HTML into the sheet (pageUrl, documentUrl) and sets up the download from it.
 */
class DelayedWebViewTask(private val sheet: DownloadFragment, private val url: String, private val kind: Int) : Runnable {
    override fun run() {
        val webView = sheet.findCachedView<WebView>(R.id.reelsWebView) ?: return
        when (kind) {
            0 -> webView.evaluateJavascript("(function(){return window.document.body.outerHTML})();") { value ->
                val reader = JsonReader(StringReader(value ?: "null"))
                reader.isLenient = true
                reader.use {
                    if (it.peek() == JsonToken.STRING) {
                        sheet.pageUrl = it.nextString()
                        sheet.documentUrl = webView.url ?: url
                        sheet.setupOptionsSheet(url)
                    }
                }
            }
            else -> FacebookUtils.loadUrlWithCookies(webView, url, webView.settings.userAgentString)
        }
    }
}
