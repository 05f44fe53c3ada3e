package video.downloader.save.video.social.media.models

import androidx.annotation.Keep
import java.io.Serializable

/**
 * A video file on the device, as listed on the All Videos screen; date is "dd-MM-yyyy",
 * durationText is "mm:ss" or "hh:mm:ss" and readableSize the size in words.
 */
@Keep
class VideoItem : Serializable {
    var fileName: String = ""
    var filePath: String = ""
    var date: String = ""
    var durationText: String? = null
    var sizeBytes: Long = 0L
    var readableSize: String = ""

    // The names the file list sorts and filters by.
    val title: String get() = fileName
    val dateAdded: String get() = date
}
