package video.downloader.save.video.social.media.models

import androidx.annotation.Keep
import java.io.Serializable
import video.downloader.save.video.social.media.models.database.DownloadItem

/**
 * One ongoing download as saved in SharedPreferencesManager's "OngoingDownloadsList" (Gson) and
 * handed to ForegroundService as the "serviceDownloadItem" extra.
 */
@Keep
class DownloadListItem : Serializable {
    var downloadItem: DownloadItem? = null
    var notificationId: Int? = null
    var isDone = false
    var isPaused = false
    var initialResolution = true
    var audioUrl: String? = null
    /** The audio stream's own row, when the picked resolution has its audio apart. */
    var audioItem: DownloadItem? = null

    val databaseItemId: Int
        get() = downloadItem?.id ?: -1

    /** downloadItem under the names the download callbacks use. */
    var model: DownloadItem?
        get() = downloadItem
        set(value) { downloadItem = value }
    var item: DownloadItem?
        get() = downloadItem
        set(value) { downloadItem = value }
    var download: DownloadItem?
        get() = downloadItem
        set(value) { downloadItem = value }
}
