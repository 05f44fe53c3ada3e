package video.downloader.save.video.social.media.models

import androidx.annotation.Keep
import java.io.Serializable

/**
 * A video file on the device, as listed on the All Videos screen; date is "dd-MM-yyyy".
 */
@Keep
class VideoItem : Serializable {
    var fileName: String? = null
    var filePath: String? = null
    var date: String? = null
}
