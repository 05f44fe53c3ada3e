/*
 * Resumes stored downloads, then decides whether the activity should restart ongoing downloads.
 * The dao's resumeDownloads runs first, and then its prepared resumeAll statement runs inside a
 * transaction. After a 500 ms pause the code looks for ForegroundService among the running
 * services. If that service is not running, or there are no active notifications, downloads
 * restart. Otherwise they restart only when a notification with id 2 is active or the stored
 * defaultNotifActive flag is true.
 */
package app.handlers

import android.content.Context
import android.util.Log
import app.util.GeneralUtils
import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.view.activities.MainActivity

class PendingDownloadsCheck(private val activity: MainActivity) {

    suspend fun run() {
        Log.e("CHECK_INTERNET", "resumeAllDownloads - Starting")
        val downloadDao = activity.mviViewModel.adManager.downloadDao
        downloadDao.resumeDownloads()
        // Runs the dao's prepared update statement inside a transaction
        val db = downloadDao.database
        // Room guard called before the blocking beginTransaction below.
        db.assertNotSuspendingTransaction()
        val resumeAllStatement = downloadDao.resumeAllStatement
        // The acquired statement is released in finally, so it goes back to resumeAllStatement
        // even when the update throws.
        val stmt = resumeAllStatement.acquire()
        db.beginTransaction()
        try {
            stmt.executeUpdateDelete()
            // Without this call, endTransaction rolls the update back.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            resumeAllStatement.release(stmt)
        }
        Log.e("CHECK_INTERNET", "resumeAllDownloads - Completed")
        kotlinx.coroutines.delay(500L)
        try {
            val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
            // Int.MAX_VALUE puts no cap on the list size, and the match below compares class names
            // with ForegroundService.
            val running = am.getRunningServices(Int.MAX_VALUE)
            val serviceRunning = running.any { ForegroundService::class.java.name == it.service.className }
            if (serviceRunning) {
                Log.e("CHECK_INTERNET", "checkingPendingDownloads else")
                Log.e("CHECK_INTERNET", "checkingPendingDownloads else internal check")
                val notifications = activity.notificationManager?.activeNotifications
                // A null notification manager counts the same as an empty list, so downloads
                // restart.
                if (notifications.isNullOrEmpty()) {
                    Log.e("CHECK_INTERNET", "checkingPendingDownloads update all")
                    activity.restartOngoingDownloads()
                } else {
                    var anyPendingDownloads = false
                    // Only notifications with id 2 count, and further matches just set the flag
                    // again.
                    notifications.forEach { sbn ->
                        if (sbn.id == 2) {
                            Log.e("CHECK_INTERNET", "checkingPendingDownloads check liability")
                            anyPendingDownloads = true
                        }
                    }
                    Log.e(
                        "CHECK_INTERNET",
                        "anyPendingDownloads - $anyPendingDownloads | defaultNotifActive ${activity.tinyDB.getBoolean("defaultNotifActive")}"
                    )
                    if (anyPendingDownloads || activity.tinyDB.getBoolean("defaultNotifActive")) {
                        activity.restartOngoingDownloads()
                    }
                }
            } else {
                Log.e("CHECK_INTERNET", "checkingPendingDownloads restartOngoingDownloads")
                activity.restartOngoingDownloads()
            }
        } catch (e: Exception) {
            // An exception from the service or notification lookup is logged and the restart is
            // skipped. The database steps above are outside this try.
            GeneralUtils.logException(e, StringBuilder("checkingPendingDownloads fails - "), "CHECK_INTERNET")
        }
    }
}
