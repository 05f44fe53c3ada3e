/*
 * Finishes a merged download after the audio and video parts have been combined. It marks the
 * merge done in preferences, removes the item from the pending-merge and in-progress lists in
 * TinyDB, fills in the item's final fields, saves it through the DAO and pushes the result to the
 * view model. It then deletes the separate audio and video source files through the content
 * resolver and renames the merged output back to the original name. Next it moves the item to the
 * end of the recently renamed list and either posts an in-app completion event or shows a
 * notification. Most stages sit in their own try/catch, so a failure is logged and later stages
 * still run. Last, it drops the merging entry and resumes other downloads on the main thread.
 */
package app.download.work

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import ads.common.AppConstants
import ads.common.getDownloadDirectory
import ads.common.isAppInBackground
import ads.common.setPendingAdReset
import ads.common.showDownloadNotification
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import video.downloader.save.video.social.media.models.DownloadListItem
import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.models.database.DownloadDao
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.models.entities.DownloadCompleteDetail
import video.downloader.save.video.social.media.models.entities.MergingDetail
import video.downloader.save.video.social.media.models.enums.AdPlacement

/**
 * mergingIndex selects the saved merging entry, position is the slot in mergeIds, and
 * thumbnailRef's element is read only when a background notification is built.
 */
class DownloadCompletionJob(
    private val mergingDetail: MergingDetail,
    private val service: ForegroundService,
    private val mergingIndex: Int,
    private val downloadItem: DownloadItem?,
    private val downloadedFile: File?,
    private val position: Int,
    private val thumbnailRef: Ref.ObjectRef<Bitmap?>,
    private val mergeId: Int,
    private val mergeIds: ArrayList<DownloadListItem>,
) {
    /**
     * The order matters: the merging entry is updated first and deleted only at the end, after
     * every step that reads mergingDetail has run.
     */
    suspend fun invoke() {
        // The done flag is set on the in-memory detail and then written back at mergingIndex, so
        // the stored entry reflects the finished merge.
        mergingDetail.mergingDone = true
        val sharedPrefs = service.preferencesManager
        service.preferencesManager.updateItemInMergingList(mergingIndex, mergingDetail)
        val item: DownloadItem? = downloadItem
        val tinyDB: TinyDB = service.tinyDB
        try {
            // The item id is removed only if present. If no list is stored, null is passed back to
            // putMergeList.
            var arrListTemp = tinyDB.getMergeList(AppConstants.mergePendingDownloadsKey)
            if (arrListTemp != null && arrListTemp.contains(item?.id)) {
                arrListTemp.remove(item?.id)
            }
            tinyDB.putMergeList(AppConstants.mergePendingDownloadsKey, arrListTemp)
            service.downloadViewModel.mergeCompleted.value = true
            service.downloadViewModel.mergeDone.value = true
            //Remove from in progress downloads list also
            var downloadArray = tinyDB.getPendingDownloads(AppConstants.inProgressDownloadsKey)
            // A missing in-progress list becomes an empty one, so a list is always written back
            // even when nothing was removed.
            if (downloadArray == null) downloadArray = ArrayList()
            if (downloadArray.contains(item?.downloadId)) {
                downloadArray.remove(item?.downloadId)
            }
            tinyDB.putPendingDownloads(AppConstants.inProgressDownloadsKey, downloadArray)
            // Status, file link and full progress are all set before the item is inserted into the
            // DAO below.
            item?.status = 1

            if (downloadedFile != null) {
                val filename = downloadedFile.absolutePath?.removeRange(
                    downloadedFile.absolutePath.length - 4,
                    downloadedFile.absolutePath.length
                )
            }
            item?.fileLink = downloadedFile?.absolutePath
            if (item != null) {
                // Progress is set equal to total so the item reads as complete, e.g. a total of
                // 5000 gives a progress of 5000.
                item.progress = item.total
            }
            service.downloadViewModel.isDownloadingLiveData.value = false
            setPendingAdReset(
                tinyDB,
                AdPlacement.Download_Complete_Int,
                false
            )
            val dao: DownloadDao = service.downloadViewModel.downloadDao
            dao.insertItem(item)
            // The active download, progress and detail are cleared so observers no longer treat
            // this item as running.
            service.downloadViewModel.activeDownloadLiveData.value = null
            service.downloadViewModel.activeProgressLiveData.value = null
            service.downloadViewModel.activeDetailLiveData.value = null
            dao.deleteAll()
            service.downloadViewModel.completedItemLiveData.value = item
            service.downloadViewModel.toggleDownloadComplete()
            // The final file is scanned so the media index picks it up. A null item throws here,
            // and that is caught below.
            MediaScannerConnection.scanFile(service.applicationContext, arrayOf(item!!.fileLink), null ) { _, _ -> }
        }catch (ex: java.lang.Exception){
            Log.e("CHECK_EXCEPTION", "executeDownloadCompletion fails: " + ex.printStackTrace())
        }
//                                    Delete Audio file
        val oldAudioFile = File(mergingDetail.audioPath!!)
        try {
            // The delete goes through a FileProvider URI for the app's provider authority. The
            // scan that follows lets the media index drop the removed path.
            val deleteAudioFileUri = FileProvider.getUriForFile(
                service.applicationContext,
                "video.downloader.save.video.social.media.provider",
                oldAudioFile
            )
            service.applicationContext.contentResolver.delete(deleteAudioFileUri, null, null)
            MediaScannerConnection.scanFile(service.applicationContext, arrayOf(oldAudioFile.absolutePath), null) { _, _ -> }
        } catch (e: java.lang.Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in deleteTempAudioFile: ${e.printStackTrace()}")
        }

//                                    Delete Video(Without muted) file
        val oldVideoFile = File(mergingDetail.videoPath!!)
        try {
            val deleteVideoFileUri = FileProvider.getUriForFile(
                service.applicationContext,
                "video.downloader.save.video.social.media.provider",
                oldVideoFile
            )
            service.applicationContext.contentResolver.delete(deleteVideoFileUri, null, null)
            MediaScannerConnection.scanFile(service.applicationContext, arrayOf(oldVideoFile.absolutePath), null) { _, _ -> }
        } catch (e: java.lang.Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in deleteOldMutedVideo: ${e.printStackTrace()}")
        }

//                                    Rename the merged file with the original file name
        try {
            // Strips the "output_" prefix added in MergeLaunchJob, e.g. "output_clip" becomes
            // "clip.mp4". Only the leading prefix is dropped; later occurrences stay.
            val fname = mergingDetail.outputFileName.removePrefix("output_")
            val file: File
            // The folder choice matches the one MergeLaunchJob uses for the output, so the rename
            // stays within the same directory.
            if (Build.VERSION.SDK_INT >= 30) {
                file = File(getDownloadDirectory(),  fname + ".mp4")
            } else {
                file = File(
                    Environment.getExternalStorageDirectory().toString() + "/VideoDownloader/",
                    fname + ".mp4"
                )
            }
            // A null outputFile skips the rename.
            mergingDetail.outputFile?.renameTo(file)
        } catch (e: java.lang.Exception) {
            Log.e("CHECK_EXCEPTION", "renameOutputFileWithDBName: ${e.printStackTrace()}")
        }

//        update recent renamed flow files list if added
        val data: ArrayList<DownloadItem?>? = service.downloadViewModel.recentRenamed.value
        // Removing and then re-adding moves the item to the end of the same list object, e.g. [a,
        // item, b] becomes [a, b, item]. An empty or missing list is left untouched.
        if (data != null && data.size > 0) {
            data.remove(item)
            service.downloadViewModel.recentRenamed.value = data
            service.downloadViewModel.recentRenamed.value?.add(item)
        }

        try {
            // Id in 3..999. It also keys the stored file model, e.g. "fileModel42".
            val notificationId = ForegroundService.newNotificationId()
            tinyDB.putBoolean("onPauseNotFromNotif", false)
            tinyDB.putFileModel("fileModel$notificationId", item)
            service.downloadViewModel.downloadFinished.value = true
            val completedDetail = DownloadCompleteDetail().apply {
                model = item
                this.notificationId = notificationId
            }
            // In the foreground, the completion detail is posted and any notification with this id
            // is cancelled. In the background, a system notification is shown with the cached
            // thumbnail.
            if (!isAppInBackground(service.downloadViewModel.context)) {
                service.downloadViewModel.downloadCompleteLiveData.value = completedDetail
                service.notificationManager?.cancel(notificationId)
            } else {
                showDownloadNotification(
                    service.applicationContext, notificationId, item?.filename,
                    item?.thumbNailUrl, item?.fileLink, thumbnailRef.element
                )
            }
//                        Clear from imageUpload SharedPreference
            sharedPrefs.deleteImageDetail(item?.filename, position)
        } catch (ex: java.lang.Exception) {
            Log.e("CHECK_EXCEPTION", "notificationWork fails: ${ex.printStackTrace()}")
        }

//        Remove from muxing lists if added
        service.preferencesManager.deleteItemInMergingList(mergingIndex)
        // resumeOngoingDownloads runs on the main dispatcher, and invoke suspends until it
        // returns.
        withContext(Dispatchers.Main){
            resumeOngoingDownloads(service, mergeId, position, mergeIds)
        }
    }
}
