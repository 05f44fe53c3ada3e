package ads.common

import android.util.Log
import android.webkit.CookieManager
import app.models.MediaLink
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import org.jsoup.Jsoup
import sitestandin.SiteStandIn
import video.downloader.save.video.social.media.models.entities.VideoInfo

object FacebookUtils {

    private val SD_KEYS = listOf("browser_native_sd_url", "playable_url", "sd_src")
    private val HD_KEYS = listOf("browser_native_hd_url", "playable_url_quality_hd", "hd_src")

    /**
     * Fetches the post page at [postLink] and hands what it holds to [callback] on the calling
     * coroutine: the progressive SD/HD links, the DASH representations (the audio track last),
     * title, picture and author. A page without links (or one that could not be fetched) gives a
     * VideoInfo whose sdUrl and hdUrl are null. Cancelling the caller (the 60 s limit of the
     * starters) aborts the request.
     */
    suspend fun parseVideoPage(postLink: String, callback: (VideoInfo) -> Unit) {
        val page = fetchPage(postLink)
        val info = VideoInfo()
        info.postLink = postLink
        info.extension = "mp4"
        if (page != null) {
            info.sdUrl = findJsonString(page, SD_KEYS)
            info.hdUrl = findJsonString(page, HD_KEYS)
            val document = Jsoup.parse(page)
            info.title = document.select("meta[property=og:title]").attr("content").ifEmpty { null }
            info.thumbnailUrl = document.select("meta[property=og:image]").attr("content").ifEmpty { null }
            info.imageUrl = info.thumbnailUrl
            info.author = Regex("\"owner\":\\{[^{}]*?\"name\":\"((?:[^\"\\\\]|\\\\.)*)\"").find(page)
                ?.groupValues?.get(1)?.let { unescapeJson(it) }
            info.resolutions = getDashResolutions(page)
        }
        Log.e("parseVideoPage", "sd ${info.sdUrl} hd ${info.hdUrl} dash ${info.resolutions.size}")
        callback(info)
    }

    /**
     * The DASH representations of the first video on the page: one video-only MP4 per height
     * (type "MP4", isAudio false) and the audio track last (type "Audio"). Empty when the page
     * has no representations or no audio track to go with them.
     */
    fun getDashResolutions(page: String): ArrayList<MediaLink> {
        val list = ArrayList<MediaLink>()
        val start = page.indexOf("\"representations\":[")
        if (start < 0) return list
        val representations = try {
            JSONTokener(page.substring(start + "\"representations\":".length)).nextValue() as JSONArray
        } catch (e: JSONException) {
            return list
        }
        var audio: MediaLink? = null
        for (i in 0 until representations.length()) {
            val representation = representations.optJSONObject(i) ?: continue
            val baseUrl = representation.optString("base_url").replace("&amp;", "&")
            val mimeType = representation.optString("mime_type")
            if (baseUrl.isEmpty()) continue
            val mediaLink = MediaLink()
            mediaLink.link = baseUrl
            mediaLink.url = baseUrl
            mediaLink.mimeType = mimeType
            if (mimeType.contains("audio")) {
                mediaLink.quality = "Audio"
                mediaLink.type = "Audio"
                mediaLink.isAudio = true
                if (audio == null) audio = mediaLink
            } else if (mimeType.contains("video")) {
                mediaLink.quality = "${representation.optInt("height")}p"
                mediaLink.type = "MP4"
                mediaLink.isAudio = false
                list.add(mediaLink)
            }
        }
        if (audio == null) return ArrayList()
        list.add(audio)
        return list
    }

    /**
     * The playable (SD) MP4 link in a page source taken from the WebView: the src of a video
     * data-store, else the SD link of the page's JSON; "" when there is none.
     */
    fun getPlayableUrlFromPageSource(html: String): String {
        for (element in Jsoup.parse(html).select("[data-store]")) {
            try {
                val store = JSONObject(element.attr("data-store"))
                if (store.optString("type") == "video" && store.optString("src").isNotEmpty()) {
                    return store.optString("src").replace("&amp;", "&")
                }
            } catch (e: JSONException) {
            }
        }
        return findJsonString(html, SD_KEYS) ?: ""
    }

    fun extractVideoUrl(html: String): String = getPlayableUrlFromPageSource(html)

    /** The first non-null string value of one of [keys] in the page's JSON, unescaped. */
    private fun findJsonString(page: String, keys: List<String>): String? {
        for (key in keys) {
            val match = Regex("\"$key\":\"((?:[^\"\\\\]|\\\\.)*)\"").find(page) ?: continue
            val value = unescapeJson(match.groupValues[1])
            if (value.isNotEmpty()) return value
        }
        return null
    }

    /** Undoes the JSON escapes (\/, \uXXXX, \") and the HTML &amp; of a string taken from a page. */
    private fun unescapeJson(value: String): String {
        val text = try {
            JSONTokener("\"$value\"").nextValue() as String
        } catch (e: JSONException) {
            value.replace("\\/", "/")
        }
        return text.replace("&amp;", "&")
    }

    /**
     * GETs the page as a plain HTTP client (the Postman user agent, plus the WebView's cookies for
     * the site when logged in). Null when the page could not be had. The request is dropped when
     * the calling coroutine is cancelled.
     */
    private suspend fun fetchPage(postLink: String): String? = suspendCancellableCoroutine { continuation ->
        val connection = try {
            URL(SiteStandIn.url(postLink)).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            continuation.resume(null)
            return@suspendCancellableCoroutine
        }
        continuation.invokeOnCancellation { connection.disconnect() }
        Dispatchers.IO.asExecutor().execute {
            val page = try {
                connection.setRequestProperty("User-Agent", AppConstants.POSTMAN_USER_AGENT)
                val cookies = try {
                    CookieManager.getInstance().getCookie(postLink)
                } catch (e: Exception) {
                    null
                }
                if (cookies != null) connection.setRequestProperty("Cookie", cookies)
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream.bufferedReader().use { it.readText() }
                } else {
                    null
                }
            } catch (e: IOException) {
                Log.e("parseVideoPage", "fetch failed: $e")
                null
            } finally {
                connection.disconnect()
            }
            if (continuation.isActive) continuation.resume(page)
        }
    }
}
