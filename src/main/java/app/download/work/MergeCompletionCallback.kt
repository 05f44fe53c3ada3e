package app.download.work

import ads.common.AppConstants
import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.lifecycleScope
import ffmpeg.ExecuteCallback
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.models.DownloadListItem
import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.entities.MergingDetail

/**
 * Receives the end of the merge MergeLaunchJob started. A merged file is finished by
 * DownloadCompletionJob (on the main thread, as it sets LiveData values); after a failed merge the
 * entry leaves the merge lists and its notification is removed.
 */
class MergeCompletionCallback(
    private val detail: MergingDetail,
    private val service: ForegroundService,
    private val mergeIndex: Int,
    private val item: DownloadItem,
    private val downloadedFile: File?,
    private val position: Int,
    private val thumbNail: Ref.ObjectRef<Bitmap?>,
    private val imageIndex: Int,
    private val ongoingDownloads: ArrayList<DownloadListItem>,
) : ExecuteCallback {
    override fun apply(executionId: Long, returnCode: Int) {
        if (returnCode == 0) {
            service.lifecycleScope.launch {
                DownloadCompletionJob(
                    detail, service, mergeIndex, item, downloadedFile, position, thumbNail, imageIndex, ongoingDownloads
                ).invoke()
            }
            return
        }
        Log.e("CHECK_EXCEPTION", "mergeAudioAndVideo: execution $executionId failed with $returnCode")
        val pending = service.tinyDB.getMergeList(AppConstants.mergePendingDownloadsKey)
        pending?.remove(item.id)
        service.tinyDB.putMergeList(AppConstants.mergePendingDownloadsKey, pending)
        service.downloadViewModel.mergeInProgress.value = false
        service.preferencesManager.deleteItemInMergingList(mergeIndex)
        resumeOngoingDownloads(service, imageIndex, position, ongoingDownloads)
    }
}
