package video.downloader.save.video.social.media.models.entities

import androidx.annotation.Keep
import app.models.MediaLink
import java.io.Serializable

/**
 * What FacebookUtils.parseVideoPage reads from a post page (and what the browser sheets build from
 * a WebView page): the progressive SD/HD links, the DASH representations, and the post's details.
 * The callers name some fields in several ways; each other name reads and writes the same field.
 */
@Keep
class VideoInfo : Serializable {
    /** Progressive SD link (video with its audio), or "Timedout" when parsing ran out of time. */
    var sdUrl: String? = null
    /** Progressive HD link (video with its audio). */
    var hdUrl: String? = null
    var postLink: String? = null
    var title: String? = null
    var thumbnailUrl: String? = null
    var imageUrl: String? = null
    var author: String? = null
    var timestamp: String? = null
    var dateWithTime: String? = null
    var extension: String? = null
    /** DASH representations of the page: video-only MP4s by height, the audio track last. */
    var resolutions: ArrayList<MediaLink> = ArrayList()

    var sdLink: String?
        get() = sdUrl
        set(value) { sdUrl = value }
    var videoUrl: String?
        get() = sdUrl
        set(value) { sdUrl = value }
    var videoId: String?
        get() = sdUrl
        set(value) { sdUrl = value }
    var status: String?
        get() = sdUrl
        set(value) { sdUrl = value }
    var url: String?
        get() = sdUrl
        set(value) { sdUrl = value }
    var hdLink: String?
        get() = hdUrl
        set(value) { hdUrl = value }
    var altVideoUrl: String?
        get() = hdUrl
        set(value) { hdUrl = value }
    var result: String?
        get() = hdUrl
        set(value) { hdUrl = value }
    var mediaUrl: String?
        get() = hdUrl
        set(value) { hdUrl = value }
    var videoDescription: String?
        get() = postLink
        set(value) { postLink = value }
    var originalUrl: String?
        get() = postLink
        set(value) { postLink = value }
    var sourceUrl: String?
        get() = postLink
        set(value) { postLink = value }
    var videoTitle: String?
        get() = title
        set(value) { title = value }
    var fileName: String?
        get() = title
        set(value) { title = value }
    var fileType: String?
        get() = title
        set(value) { title = value }
    var date: String?
        get() = timestamp
        set(value) { timestamp = value }
    var id: String?
        get() = timestamp
        set(value) { timestamp = value }
}
