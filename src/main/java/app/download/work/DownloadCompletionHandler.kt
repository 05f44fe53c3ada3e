/*
 * Handles the end of one PRDownloader transfer for a single list item through the library's
 * OnDownloadListener callbacks. On a connection error, onError pauses and saves the item; on a
 * server error, it deletes the item's database row. For items that have a downloadItem,
 * onDownloadComplete first updates the row, prunes the pending-download list in tinyDB and informs
 * the UI through LiveData or a system notification. For every item, it then either starts the
 * service's audio and video merge or clears the notification, using the item at position in
 * ongoingDownloads. All shared state is reached through the service: its view model,
 * preferencesManager, tinyDB and notificationManager.
 */
package app.download.work

import ads.common.AppConstants
import ads.common.FacebookUtils
import app.util.GeneralUtils
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.util.Log

import androidx.core.app.NotificationCompat
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader


import java.io.File
import java.util.ArrayList

import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.models.entities.DownloadCompleteDetail
import video.downloader.save.video.social.media.models.enums.AdPlacement
import video.downloader.save.video.social.media.models.enums.DownlaodState
import downloads.DownloadListItem

/**
 * Holds one item's callback context; position indexes ongoingDownloads, and notificationId with
 * notificationBuilder identify the progress notification that the merge step updates.
 */
class DownloadCompletionHandler(
    private val listItem: DownloadListItem,
    private val service: ForegroundService,
    private val notificationId: Int,
    private val file: File?,
    private val notificationBuilder: NotificationCompat.Builder,
    private val position: Int,
    private val ongoingDownloads: ArrayList<DownloadListItem>?,
) : OnDownloadListener {

    /**
     * Any exception in the body, including a null model or ongoingDownloads reaching a !!, is
     * caught and only logged, so nothing propagates back to the downloader.
     */
    override fun onError(result: Error) {
        try {
            if (result != null) {
                // A connection error keeps the item: the ongoing list is persisted, the model gets
                // status 2, the transfer is paused by its downloadId and the row is updated.
                // Execution then continues to the server-error check.
                if (result.isConnectionError) {
                    Log.e("CHECK_INTERNET", "205 - " + ongoingDownloads)
                    service.apply {
                        preferencesManager.saveOngoingDownloadsList(ongoingDownloads!!)
                        listItem.model!!.run {
                            status = 2
                            PRDownloader.pause(downloadId.toInt())
                        }
                        downloadViewModel.downloadDao.update(listItem.model!!)
                    }

                }
                Log.e("ServiceMonitoring", "Connection TRUE ")

                // The item is deleted from the database only when result.isServerError is true.
                if (!result.isServerError) {
                    return
                }
                if (service.applicationContext != null) {
                    service.resources.getString(R.string.video_download_error)
                }

                // Delete the item from the database in one transaction
                val downloadDao = service.downloadViewModel.downloadDao
                val item = listItem.model!!
                val db = downloadDao.database
                // Room's transaction API is used directly: assertNotSuspendingTransaction rejects
                // use inside a coroutine transaction, and endTransaction in the finally rolls back
                // unless setTransactionSuccessful was reached.
                db.assertNotSuspendingTransaction()
                db.beginTransaction()
                try {
                    val deletionAdapter = downloadDao.deleteItemAdapter
                    val statement = deletionAdapter.acquire()
                    // The statement is released in finally so the adapter gets it back even if the
                    // delete throws.
                    try {
                        deletionAdapter.bind(statement, item)
                        statement.executeUpdateDelete()
                    } finally {
                        deletionAdapter.release(statement)
                    }
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                Log.e("ServiceMonitoring", "SERVER ERROR ")

            }
        } catch (ex: Exception) {
            Log.e("CHECK_EXCEPTION", "ongoingDownloads error fails: " + ex.message)
        }

    }

    /**
     * LiveData.value assignments below must run on the main thread, so this callback has to be
     * delivered there. Exceptions outside the two try blocks, such as a null file or model
     * reaching a !!, propagate to the caller.
     */
    override fun onDownloadComplete() {
        val mnotificationId = notificationId
        val mlistItem = listItem
        val mfile = file
        val mservice = service
        // Bookkeeping runs only for items with a database row. The merge step below runs either way.
        if (mlistItem.downloadItem != null) {
            val tempfileLink = mlistItem.model?.fileLink
            val tempfilename = mlistItem.model?.filename
            val tempext = mlistItem.model?.ext
            var bitmap: Bitmap? = null
            // The thumbnail is optional: if reading or decoding fails, bitmap stays null and null
            // is passed to the notification.
            try {
                val storedImage = mservice.preferencesManager.getImageDetail(tempfilename, mnotificationId)
                bitmap = FacebookUtils.decodeBase64Bitmap(storedImage?.thumbNail)
            } catch (ex: Exception) {
                Log.e("CHECK_EXCEPTION", "onDownloadComplete error: " + ex.message)
            }
            val tinyDB = mservice.tinyDB
            // A null tinyDB or a missing list both yield an empty list, so the removal still runs;
            // the write-back is skipped only when tinyDB is null.
            val itemsFileDownloading: ArrayList<Long>? = tinyDB?.getPendingDownloads(AppConstants.inProgressDownloadsKey)
                ?: ArrayList()
            if (itemsFileDownloading?.contains(mlistItem.model!!.downloadId) == true) {
                itemsFileDownloading.remove(mlistItem.model!!.downloadId)
            }
            tinyDB?.putPendingDownloads(AppConstants.inProgressDownloadsKey, itemsFileDownloading!!)
            listItem.model!!.status = 1
            // Drops the last four characters of the path, e.g. "/d/clip.mp4" becomes "/d/clip".
            val filename: String? = mfile?.absolutePath?.removeRange(
                mfile.absolutePath.length - 4,
                mfile.absolutePath.length
            )
            // file must be non-null here; progress is then copied from total so the row records
            // every byte as received.
            listItem.model!!.fileLink = mfile!!.absolutePath
            listItem.model!!.progress = listItem.model!!.total
            val now: Long = System.currentTimeMillis()
            // A value from 3 to 999, seeded by the current time. It serves as the completion
            // notification id and as the key suffix, e.g. "fileModel417".
            val rndInt = ForegroundService.newNotificationId(now)
            tinyDB?.putBoolean("onPauseNotFromNotif", false)
            val downloadViewModel = mservice.downloadViewModel
            downloadViewModel.downloadFinished.value = true
            val completeDetail = DownloadCompleteDetail()
            completeDetail.model = listItem.model
            completeDetail.notificationId = rndInt
            // In the foreground, the UI receives the detail through LiveData and any notification
            // with id rndInt is cancelled. In the background, a completion notification is posted
            // under that id, passing the decoded bitmap.
            if (!GeneralUtils.isAppInBackground(downloadViewModel.context)) {
                downloadViewModel.downloadCompleteLiveData.value = completeDetail
                mservice.notificationManager?.cancel(rndInt)
            } else {
                mservice.appContext?.let {
                    GeneralUtils.showDownloadCompleteNotification(it, rndInt, tempfilename, tempext, tempfileLink, bitmap)
                }
            }
            // The thumbnail is deleted with the same filename and notificationId key it was read
            // with.
            mservice.preferencesManager.deleteImageDetail(listItem.model?.filename, notificationId)
            downloadViewModel.isDownloadingLiveData.value = false
            GeneralUtils.updateAdPlacement(tinyDB, AdPlacement.Download_Complete_Int, false)
            downloadViewModel.downloadDao.update(listItem.model!!)
            downloadViewModel.activeDownloadLiveData.value = null
            downloadViewModel.activeProgressLiveData.value = null
            downloadViewModel.activeDetailLiveData.value = null
            downloadViewModel.downloadDao.getAllDownloads()
            // The key shares its rndInt suffix with the completion notification id.
            tinyDB?.putFileModel("fileModel$rndInt", listItem.model!!)
            downloadViewModel.completedItemLiveData.value = listItem.downloadItem!!
            downloadViewModel.toggleDownloadComplete()
            try {
                mservice.appContext?.let {
                    // The scan runs asynchronously and its completion callback ignores the result.
                    MediaScannerConnection.scanFile(it, arrayOf(listItem.model!!.fileLink), null) { _, _ -> }
                }
            } catch (ex: Exception) {
                Log.e("CHECK_EXCEPTION", "onDownloadComplete MediaScanner fails: " + ex.message)
            }
        }

        // Built for every completion.
        val downloadDetail = DownloadCompleteDetail(mfile, notificationId, listItem.model!!)

        //check if Download To DB
        val viewModel = service.downloadViewModel
        val preferencesManager = service.preferencesManager

        try {
            // Only a non-empty list reaches the merge logic; an out-of-range position throws and
            // is logged by the catch below. For items not downloaded at their initial resolution,
            // the merging entry is marked DONE with this file's path, and merging starts only when
            // isMergingAllowedForItem returns true. Other items are treated as finished: both
            // merge flags are set and the notification is removed.
            ongoingDownloads?.let { ongoingDown ->
                if (ongoingDown.size > 0) {
                    val item = ongoingDown[position]
                    if (!preferencesManager.isDownloadWithInitialResolution(item.model!!.id)) {
                        preferencesManager.getItemInMergingList(item.model!!.id)
                            ?.let { merging ->
                                merging.downloadStateVideo = DownlaodState.DONE
                                merging.videoPath = downloadDetail.file?.absolutePath
                                preferencesManager.updateItemInMergingList(
                                    item.model!!.id, merging
                                )
                            }

                        if (preferencesManager.isMergingAllowedForItem(item.model!!.id)) {
                            service.updateNotificationForMerging(
                                notificationId,
                                notificationBuilder,
                                position,
                                ongoingDown
                            )
                            service.mergeAudioAndVideo(
                                item.model!!.id, downloadDetail.model, downloadDetail.file,
                                position, notificationId, ongoingDown
                            )
                        }
                    } else {
                        viewModel.mergeCompleted.value = true
                        viewModel.mergeDone.value = true
                        service.removeNotification(
                            ongoingDown,
                            position,
                            notificationId
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            Log.e("CHECK_EXCEPTION", "ongoingDownloads completed fails: " + ex.message)
        }
    }


}
