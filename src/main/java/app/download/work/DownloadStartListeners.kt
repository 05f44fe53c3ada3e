package app.download.work

import android.util.Log
import com.downloader.OnStartOrResumeListener
import video.downloader.save.video.social.media.models.DownloadListItem
import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.models.entities.MergingDetail
import video.downloader.save.video.social.media.models.enums.DownlaodState

/**
 * Marks the item running (status 3) and stores it when its video download starts or resumes;
 * DownloadProgressCallback stores progress only for running items.
 */
class VideoStartListener(
    private val position: Int,
    private val listItem: DownloadListItem,
    private val service: ForegroundService,
) : OnStartOrResumeListener {
    override fun onStartOrResume() {
        val item = listItem.downloadItem ?: return
        item.status = 3
        service.downloadViewModel.downloadDao.updateItem(item)
        Log.e("ServiceMonitoring", "Download started at $position, id ${item.id}")
    }
}

/** Marks the audio part of a merge in progress when its download starts or resumes. */
class AudioStartListener(
    private val detail: MergingDetail,
    private val service: ForegroundService,
    private val databaseId: Int,
) : OnStartOrResumeListener {
    override fun onStartOrResume() {
        detail.downloadStateAudio = DownlaodState.IN_PROGRESS
        service.preferencesManager.updateItemInMergingList(databaseId, detail)
    }
}
