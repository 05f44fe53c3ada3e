package video.downloader.save.video.social.media.models

import ads.common.FacebookUtils
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.brasatro.BrowserViewModel
import org.json.JSONObject
import org.jsoup.Jsoup
import video.downloader.save.video.social.media.R

/**
 * The "facebookDataGet" bridge of the browser web views. The scripts the web clients inject on every
 * loaded resource hand it the innerHTML of the page's posts, one array per kind of post container.
 * For each post that holds a video it adds a download button to that post on the page; a click
 * hands the video to the "mJava" bridge (getPageData, then getFBData) with the video link, the
 * post's HTML and the post link. Called on the JavaBridge thread, and many times for the same
 * posts: a post that already has its button is left as it is.
 */
class FacebookViewInterface(val webView: WebView, val viewModel: BrowserViewModel) {

    @JavascriptInterface
    fun onWatchPostLoading(posts: Array<String>) = addDownloadButtons(FACEBOOK_WATCH_POSTS, posts)

    @JavascriptInterface
    fun onLoading(posts: Array<String>) = addDownloadButtons(FACEBOOK_FEED, posts)

    @JavascriptInterface
    fun onButtonFeed(posts: Array<String>) = onLoading(posts)

    @JavascriptInterface
    fun onSinglePostLoading(posts: Array<String>) = addDownloadButtons(FACEBOOK_SINGLE_POST, posts)

    @JavascriptInterface
    fun onWatchPostInternalLink(posts: Array<String>) =
        addDownloadButtons(FACEBOOK_WATCH_POSTS_INTERNAL_LINK, posts)

    @JavascriptInterface
    fun onWasLive(posts: Array<String>) = addDownloadButtons(FACEBOOK_WAS_LIVE, posts)

    private fun addDownloadButtons(className: String, posts: Array<String>) {
        posts.forEachIndexed { index, html ->
            val video = findVideo(html) ?: return@forEachIndexed
            val script = buttonScript(className, index, video.first, video.second)
            webView.post { webView.evaluateJavascript(script, null) }
        }
    }

    /**
     * The video of one post as (video link, post link): the data-store JSON of an inline video
     * (src, videoURL), else a video_redirect anchor's src and the first link to a video page.
     * Null when the post has neither a video link nor a link to a video page.
     */
    private fun findVideo(html: String): Pair<String, String>? {
        return try {
            val post = Jsoup.parseBodyFragment(html, FACEBOOK_BASE_URL)
            var videoUrl = ""
            var postLink = ""
            for (element in post.select("[data-store]")) {
                val store = JSONObject(element.attr("data-store"))
                if (store.optString("type") == "video") {
                    videoUrl = store.optString("src")
                    postLink = store.optString("videoURL")
                    break
                }
            }
            if (videoUrl == "") {
                post.selectFirst("a[href*=video_redirect]")?.let {
                    videoUrl = Uri.parse(it.attr("abs:href")).getQueryParameter("src") ?: ""
                }
            }
            if (postLink == "") {
                postLink = post.select("a[href]").map { it.attr("abs:href") }
                    .firstOrNull { FacebookUtils.isFacebookVideoLink(it) } ?: ""
            }
            if (videoUrl == "" && postLink == "") null else Pair(videoUrl, postLink)
        } catch (e: Exception) {
            Log.e("FacebookViewInterface", "post not read: ${e.message}")
            null
        }
    }

    private fun buttonScript(className: String, index: Int, videoUrl: String, postLink: String): String {
        val label = JSONObject.quote(webView.context.getString(R.string.browser_download_button))
        val src = JSONObject.quote(videoUrl)
        val link = JSONObject.quote(postLink)
        return "(function() { var p=document.getElementsByClassName(" + JSONObject.quote(className) + ")[" + index + "];\n" +
                "if (!p || p.querySelector('.$BUTTON_CLASS')) { return; }\n" +
                "var b=document.createElement('button'); b.className='$BUTTON_CLASS'; b.textContent=" + label + ";\n" +
                "b.style.cssText='float:right;margin:4px 10px;';\n" +
                "b.onclick=function(e) { e.preventDefault(); e.stopPropagation();\n" +
                "mJava.getPageData(" + src + ", p.innerHTML, " + link + ");\n" +
                "mJava.getFBData(" + src + ", p.innerHTML, " + link + "); };\n" +
                "p.insertBefore(b, p.firstChild);\n" +
                "mJava.isCustomButtonDisplayed(true); })()"
    }

    companion object {
        // Class names of the mobile site's post containers, as getElementsByClassName takes them.
        const val FACEBOOK_WATCH_POSTS = "_7om2 _4b47"
        const val FACEBOOK_FEED = "story_body_container"
        const val FACEBOOK_SINGLE_POST = "_5rgr async_like"
        const val FACEBOOK_WATCH_POSTS_INTERNAL_LINK = "_7om2 _4b46"
        const val FACEBOOK_WAS_LIVE = "_7om2 _868x"

        private const val FACEBOOK_BASE_URL = "https://m.facebook.com/"
        private const val BUTTON_CLASS = "fvd-download"
    }
}
