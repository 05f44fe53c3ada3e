package video.downloader.save.video.social.media.models.entities

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The result of parsing a post link. status is "Timedout" when parsing took longer than a minute.
 */
@Keep
class VideoInfo : Serializable {
    var status: String? = null
    var url: String? = null
}
