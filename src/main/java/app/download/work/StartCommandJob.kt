/*
 * Runs the service's start-up processing from a coroutine, so failures never reach the caller.
 */
package app.download.work

import android.content.Intent
import android.util.Log
import video.downloader.save.video.social.media.models.ForegroundService

class StartCommandJob(
    private val service: ForegroundService,
    private val intent: Intent,
) {
    suspend operator fun invoke() {
        try {
            service.startServiceProcesses(intent)
        }
        catch (e: Exception) {
            // Any Exception is logged under two tags, and the coroutine then finishes normally.
            Log.i(
                "ServiceMonitoring",
                "onStartCommand exception: $e"
            )
            Log.e("CHECK_EXCEPTION", "onStartCommand fails: ${e.printStackTrace()}")
        }
    }
}
