/*
 * Inserts a download item, then a progress record with status 0 pointing at it.
 */
package app.brasatro

import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.database.FileProgress

class SaveDownloadItemJob(
    private val host: BrowserViewModel,
    private val item: DownloadItem
) {
    fun run() {
        host.adManager.insert(item)
        val progress = FileProgress().apply {
            status = 0
            // This is read only after the insert above and relies on the newest id being this
            // item's.
            fileId = host.adManager.getLatestDonwloadId()
        }
        host.adManager.insertProgress(progress)
    }
}
