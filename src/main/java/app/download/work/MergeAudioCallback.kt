package app.download.work

import androidx.core.app.NotificationCompat
import com.downloader.Error
import com.downloader.OnDownloadListener
import java.io.File
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.DownloadListItem
import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.models.entities.MergingDetail
import video.downloader.save.video.social.media.models.enums.DownlaodState
import video.downloader.save.video.social.media.utils.SharedPreferencesManager

class MergeAudioCallback(
    private val detail: MergingDetail?,
    private val audioFile: File?,
    private val service: ForegroundService,
    private val index: Int,
    private val position: Int,
    private val ongoingDownloads: ArrayList<DownloadListItem>,
): OnDownloadListener {
    /**
     * Stores the audio path and DONE state on the saved detail at index (which holds the video's
     * state when the video finished first), then starts the merge when both parts are done. A null
     * detail throws; a null audioFile stores a null path.
     */
    override fun onDownloadComplete() {
        val sharedPrefs: SharedPreferencesManager = service.preferencesManager
        val record = sharedPrefs.getItemInMergingList(index) ?: detail!!
        record.audioPath = audioFile?.absolutePath
        record.downloadStateAudio = DownlaodState.DONE
        sharedPrefs.updateItemInMergingList(index, record)
        // The video finished first: its completion found the audio pending, so the merge starts here.
        if (sharedPrefs.isMergingAllowedForItem(index)) {
            val listItem = ongoingDownloads[position]
            val notificationId = listItem.notificationId!!
            val builder = NotificationCompat.Builder(service, ForegroundService.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_small)
            service.updateNotificationForMerging(notificationId, builder, position, ongoingDownloads)
            service.mergeAudioAndVideo(
                index, listItem.downloadItem, File(record.videoPath!!),
                position, notificationId, ongoingDownloads
            )
        }
    }

    /**
     * Failure leaves the detail and the stored merging list unchanged.
     */
    override fun onError(error: Error) {
    }
}
