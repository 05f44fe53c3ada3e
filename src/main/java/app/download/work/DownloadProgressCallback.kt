/*
 * Turns PRDownloader progress callbacks for one item into throttled database writes and a custom
 * progress notification. Each callback stores the total on the service. Only when the item's
 * status is 3 does it also set the model's total, and only when more than 100000 bytes have
 * arrived since the stored progress does it launch an IO coroutine on the service's
 * lifecycleScope. That coroutine saves progress and total through a prepared Room statement. It
 * then rebuilds the RemoteViews for the item at position in ongoingDownloads and reposts the
 * notification under notificationId with the shared builder.
 */
package app.download.work

import app.util.GeneralUtils
import android.os.Build
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch


import com.downloader.OnProgressListener
import com.downloader.Progress

import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.ForegroundService
import downloads.DownloadListItem

class DownloadProgressCallback(
    private val service: ForegroundService,
    private val listItem: DownloadListItem,
    private val position: Int,
    private val notificationId: Int,
    private val notificationBuilder: NotificationCompat.Builder,
    private val ongoingDownloads: ArrayList<DownloadListItem>,
) :
    OnProgressListener {
    override fun onProgress(progressResult: Progress) {
        val current = progressResult.currentBytes
        val total = progressResult.totalBytes

        // The total byte count goes into lastTimestamp. The local total is later the divisor for
        // the percentage and the total in the size text.
        service.lastTimestamp = total
        listItem.model!!.run {
            if (status == 3) {
                this.total = total
                val previousProgress = this.progress
                // Example: stored progress 200000 and current 350000 differ by 150000, so a write
                // is launched; current 250000 would not launch one.
                if (current - previousProgress > 100000L) { // 100KB threshold

                    // Move progress update to background thread
                    service.lifecycleScope.launch(Dispatchers.IO) {
                        // Progress is updated on the IO thread just before it is read back for the
                        // database write.
                        listItem.model!!.progress = current

                        // Store progress and total of the item in the database
                        val downloadDao = service.downloadViewModel.downloadDao
                        val savedProgress = listItem.model!!.progress
                        val savedTotal = listItem.model!!.total
                        val itemId = listItem.model!!.id
                        val db = downloadDao.database
                        db.assertNotSuspendingTransaction()
                        // Placeholders are bound by position: 1 is progress, 2 is total and 3 is
                        // the item id, so this order must match the statement's SQL. The statement
                        // is released in finally, after the transaction ends.
                        val progressStatement = downloadDao.updateProgressStatement
                        val statement = progressStatement.acquire()
                        statement.bindLong(1, savedProgress)
                        statement.bindLong(2, savedTotal)
                        statement.bindLong(3, itemId.toLong())
                        db.beginTransaction()
                        try {
                            statement.executeUpdateDelete()
                            db.setTransactionSuccessful()
                        } finally {
                            db.endTransaction()
                            progressStatement.release(statement)
                        }

                        // Multiplying before dividing keeps integer precision: 52428800 of
                        // 104857600 bytes gives 5242880000 / 104857600 = 50, while dividing first
                        // would give 0.
                        val progressPercentage = ((current * 100) / total).toInt()
                        try {
                            if (ongoingDownloads.size > 0) {
                                val item = ongoingDownloads[position]
                                var views = RemoteViews(
                                    "video.downloader.save.video.social.media",
                                    R.layout.layout_custom_progress_notification
                                )
                                // API levels above 30 use the alternative layout; both are
                                // addressed with the same view ids.
                                if (Build.VERSION.SDK_INT > 30) {
                                    views = RemoteViews(
                                        "video.downloader.save.video.social.media",
                                        R.layout.layout_custom_progress_notification_12
                                    )
                                }
                                // The size text keeps the layout's default until some bytes have
                                // arrived.
                                if (current != 0L) {
                                    views.setTextViewText(
                                        R.id.size_text,
                                        GeneralUtils.formatFileSize(current) + "/" +
                                            GeneralUtils.formatFileSize(total)
                                    )
                                }
                                // 0 is View.VISIBLE; the bar below has a maximum of 100 and is
                                // determinate, matching the percentage.
                                views.setViewVisibility(R.id.progress_bar, 0)
                                views.setTextViewText(
                                    R.id.tvNotifTitle,
                                    item.model!!.filename + "." + item.model!!.ext
                                )
                                views.setProgressBar(
                                    R.id.progress_bar,
                                    100,
                                    progressPercentage,
                                    false
                                )
                                // Collapsed and expanded views share one RemoteViews, and
                                // notifying with the same notificationId replaces the earlier
                                // progress notification.
                                notificationBuilder.setCustomContentView(views)
                                notificationBuilder.setCustomBigContentView(views)
                                service.notificationManager?.notify(notificationId, notificationBuilder.build())
                            }
                        } catch (e: Exception) {
                            Log.e("CHECK_EXCEPTION", "updateNotification fails: " + e.message)
                        }
                        val message =
                            "DownloadingProgress " + notificationId + "--" + progressPercentage + "% "
                        Log.e("ServiceMonitoring", message)
                    }

                }
            }
        }
    }
}
