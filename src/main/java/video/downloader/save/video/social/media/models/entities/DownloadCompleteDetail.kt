/*
 * Bundles a finished download's file, notification id and database item; all three default to
 * null.
 */
package video.downloader.save.video.social.media.models.entities

import androidx.annotation.Keep
import java.io.File
import video.downloader.save.video.social.media.models.database.DownloadItem

@Keep
class DownloadCompleteDetail(var file: File? = null, var notificationId: Int? = null, var model: DownloadItem? = null)
