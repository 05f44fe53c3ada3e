package app.download.work

import ads.common.AppConstants
import ads.common.FacebookUtils
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.util.Log

import androidx.core.app.h0_2
import androidx.work.x_2


import n4.a_2
import n4.b_2

import java.io.File
import java.util.ArrayList
import java.util.Random

import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.models.entities.DownloadCompleteDetail
import video.downloader.save.video.social.media.models.enums.AdPlacement
import video.downloader.save.video.social.media.models.enums.DownlaodState
import downloads.DownloadListItem

/**
 * Receives the end of a download. a() handles an error result and b() handles successful
 * completion.
 */
class DownloadCompletionHandler(
    private val listItem: DownloadListItem,
    private val service: ForegroundService,
    private val notificationId: Int,
    private val file: File?,
    private val notificationBuilder: h0_2,
    private val position: Int,
    private val ongoingDownloads: ArrayList<DownloadListItem>?,
) : b_2 {

    override fun a(result: a_2?) {
        try {
            // A null result is ignored.
            if (result != null) {
                if (result.b) {
                    Log.e("CHECK_INTERNET", "205 - " + ongoingDownloads)
                    service.apply {
                        preferencesManager.saveOngoingDownloadsList(ongoingDownloads)
                        listItem.model!!.run {
                            status = 2
                            // downloadId is narrowed from Long to Int for this call.
                            x_2.J(downloadId.toInt())
                        }
                        // Status 2 is persisted along with the saved ongoing list.
                        downloadViewModel.downloadDao.update(listItem.model!!)
                    }

                }
                Log.e("ServiceMonitoring", "Connection TRUE ")

                // The item is deleted from the database only when result.a is true.
                if (!result.a) {
                    return
                }
                if (service.applicationContext != null) {
                    service.resources.getString(R.string.video_download_error)
                }

                // Delete the item from the database in one transaction
                val downloadDao = service.downloadViewModel.downloadDao
                val item = listItem.model!!
                val db = downloadDao.db
                // The statement is released in the inner finally and the transaction ended in the
                // outer one, even if the delete throws.
                db.b()
                db.c()
                try {
                    val deletionAdapter = downloadDao.deletionAdapter
                    val statement = deletionAdapter.c()
                    try {
                        deletionAdapter.s(statement, item)
                        statement.F()
                    } finally {
                        deletionAdapter.p(statement)
                    }
                    db.o()
                } finally {
                    db.k()
                }
                Log.e("ServiceMonitoring", "SERVER ERROR ")

            }
        } catch (ex: Exception) {
            Log.e("CHECK_EXCEPTION", "ongoingDownloads error fails: " + ex.message)
        }

    }

    override fun b() {
        val mnotificationId = notificationId
        val mlistItem = listItem
        val mfile = file
        val mservice = service
        // Bookkeeping runs only for completed items. The merge step below runs either way.
        if (mlistItem.isCompleted) {
            val tempfileLink = mlistItem.model?.fileLink
            val tempfilename = mlistItem.model?.filename
            val tempext = mlistItem.model?.ext
            var bitmap: Bitmap? = null
            try {
                // The preview bitmap is optional. On failure it stays null and the notification is
                // shown without an image.
                val storedImage = mservice.preferencesManager.getImageDetail(tempfilename, mnotificationId)
                bitmap = FacebookUtils.decodeBase64Bitmap(storedImage?.imageData)
            } catch (ex: Exception) {
                Log.e("CHECK_EXCEPTION", "onDownloadComplete error: " + ex.message)
            }
            val tinyDB = mservice.tinyDB
            // A missing list falls back to an empty one, so the forced unwrap below cannot fail on
            // null.
            val itemsFileDownloading: ArrayList<Long?>? = tinyDB?.getPendingDownloads(AppConstants.inProgressDownloadsKey)
                ?: ArrayList()
            if (itemsFileDownloading?.contains(mlistItem.model!!.downloadId) == true) {
                itemsFileDownloading.remove(mlistItem.model!!.downloadId)
            }
            tinyDB?.putPendingDownloads(AppConstants.inProgressDownloadsKey, itemsFileDownloading!!)
            listItem.model!!.status = 1
            val filename: String? = mfile?.absolutePath?.removeRange(
                mfile.absolutePath.length - 4,
                mfile.absolutePath.length
            )
            listItem.model!!.fileLink = mfile!!.absolutePath
            // Progress equals total so the item reads as fully downloaded.
            listItem.model!!.progress = listItem.model!!.total
            val now: Long = System.currentTimeMillis()
            // A value from 0 to 999, seeded by the current time. It serves as the completion
            // notification id and as the key suffix, e.g. "fileModel417".
            val rndInt = Random(now).nextInt(1000)
            tinyDB?.putBoolean("onPauseNotFromNotif", false)
            val downloadViewModel = mservice.downloadViewModel
            downloadViewModel.downloadFinished.i(true)
            val completeDetail = DownloadCompleteDetail()
            completeDetail.model = listItem.model
            completeDetail.notificationId = rndInt
            // In the foreground, the detail goes to LiveData and any notification with this id is
            // cancelled. In the background, a notification is posted.
            if (!FacebookUtils.isAppInBackground(downloadViewModel.context)) {
                downloadViewModel.downloadCompleteLiveData.i(completeDetail)
                mservice.notificationManager?.cancel(rndInt)
            } else {
                mservice.context?.let {
                    FacebookUtils.showDownloadNotification(it, rndInt, tempfilename, tempext, tempfileLink, bitmap)
                }
            }
            // The stored image detail is dropped once the notification has used it.
            mservice.preferencesManager.deleteImageDetail(listItem.model?.filename, notificationId)
            downloadViewModel.isDownloadingLiveData.i(false)
            FacebookUtils.saveAdRequestStatus(tinyDB, AdPlacement.Download_Complete_Int, false)
            // Persists the status, fileLink and progress set above.
            downloadViewModel.downloadDao.update(listItem.model!!)
            downloadViewModel.activeDownloadLiveData.i(null)
            downloadViewModel.activeProgressLiveData.i(null)
            downloadViewModel.activeDetailLiveData.i(null)
            downloadViewModel.downloadDao.getAllDownloads()
            tinyDB?.putFileModel("fileModel$rndInt", listItem.model!!)
            downloadViewModel.completedItemLiveData.i(listItem.model!!)
            downloadViewModel.toggleDownloadComplete()
            try {
                mservice.context?.let {
                    // Scanning adds the finished file to the media store so other apps can list
                    // it.
                    MediaScannerConnection.scanFile(it, arrayOf(listItem.model!!.fileLink), null) { _, _ -> }
                }
            } catch (ex: Exception) {
                Log.e("CHECK_EXCEPTION", "onDownloadComplete MediaScanner fails: " + ex.message)
            }
        }

        // Built for every completion, whether or not isCompleted was set.
        val downloadDetail = DownloadCompleteDetail(mfile, notificationId, listItem.model!!)

        //check if Download To DB
        val viewModel = service.downloadViewModel
        val preferencesManager = service.preferencesManager

        try {
            ongoingDownloads?.let { ongoingDown ->
                if (ongoingDown.size > 0) {
                    val item = ongoingDown[position]
                    // The merging entry is marked DONE with the video path only when the item was
                    // not downloaded at its initial resolution. Merging then starts if allowed.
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
                        // For items at their initial resolution, no merge runs. The UI is
                        // signalled and the notification removed.
                        viewModel.mergeStatusLiveData.i(true)
                        viewModel.resumeLiveData.i(true)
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
