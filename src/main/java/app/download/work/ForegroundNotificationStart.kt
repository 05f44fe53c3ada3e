/*
 * Promotes the service to the foreground with the given notification under id 2. It passes the
 * data-sync service type on API 30 and above, and type 0 on API 29.
 */
package app.download.work

import app.util.GeneralUtils
import android.app.Notification
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log


import video.downloader.save.video.social.media.models.ForegroundService

 fun startForegroundNotification(service:ForegroundService,notification: Notification) {
    try {
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= Build.VERSION_CODES.Q) {
            service.startForeground(2, notification, if (sdk >= Build.VERSION_CODES.R) ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0)
        } else {
            service.startForeground(2, notification)
        }
        // The start time is recorded and the same notification is reposted; any exception from
        // these calls is only logged.
        service.lastForegroundTime = System.currentTimeMillis()
        GeneralUtils.logError("ServiceMonitoring", "startForegroundDefault")
        service.notificationManager?.notify(2, notification)
    } catch (e: Exception) {
        Log.e("CHECK_EXCEPTION", "foregroundDefaultNotification Coroutine fails: " + e.message)
    }
}
