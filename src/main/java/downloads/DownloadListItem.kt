package downloads

import java.io.Serializable
import video.downloader.save.video.social.media.models.database.DownloadItem

/**
 * One download the service is working on, as passed to it ("serviceDownloadItem") and kept in the
 * saved ongoing-downloads list (JSON).
 */
class DownloadListItem : Serializable {
    var downloadItem: DownloadItem? = null
    var notificationId: Int? = null
    var isDone = false
    var isPaused = false
    var initialResolution = true
    var audioUrl: String? = null
    var audioItem: DownloadItem? = null

    /** The id of downloadItem's database row, -1 without one. */
    val databaseItemId: Int
        get() = downloadItem?.id ?: -1
}
