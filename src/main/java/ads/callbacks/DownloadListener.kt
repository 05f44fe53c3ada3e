package ads.callbacks

import video.downloader.save.video.social.media.models.database.DownloadItem

/** The screen a DownloadListAdapter reports a row's status-icon taps to. */
interface DownloadListener {
    fun openVideoPlayer(position: DownloadItem)
    fun pauseDownload(downloadItem: DownloadItem)
    fun resumeDownload(downloadItem: DownloadItem, position: Int)
}
