/*
 * Starts the download ForegroundService for one list item. invoke posts startDownloadingService to
 * the main looper, and that method logs the item as JSON. It then builds an intent carrying the
 * item and an existing index of -1. The service is started only when the item has a downloadItem
 * whose progress converts to 0.
 */
package app.ads.callbacks

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import video.downloader.save.video.social.media.models.DownloadListItem
import video.downloader.save.video.social.media.models.ForegroundService

internal class DownloadServiceStarter(
    private val fragment: DownloadListFragment,
    private val item: DownloadListItem
) : (Activity) -> Unit {

    override fun invoke(activity: Activity) {

        // Posting defers the start to a later main-thread pass, even when invoke is already
        // running on the main thread.
        Handler(Looper.getMainLooper()).post { startDownloadingService(activity, fragment, item) }

    }

    companion object {
        fun startDownloadingService(
            activity: Activity,
            fragment: DownloadListFragment,
            serviceDownloadItem: DownloadListItem
        ) {
            Log.e(
                fragment.logTag,
                "startDownloadingService: ${serviceDownloadItem.downloadItem?.progress} ${
                    Gson().toJson(
                        serviceDownloadItem
                    )
                }"
            )
            val downloadItem = serviceDownloadItem.downloadItem
            // Items with no downloadItem, or with a progress that converts to any nonzero Int, are
            // skipped with no log after the first.
            if (downloadItem != null && downloadItem.progress.toInt() == 0) {
                Log.e(fragment.logTag, "startDownloadingService: inside ")
                val intent = Intent(activity.applicationContext,
                    ForegroundService::class.java)
                intent.putExtra("serviceDownloadItem", serviceDownloadItem)
                // The extra key is spelled exsistingIndex as it stands, so a reader must use that
                // exact spelling.
                intent.putExtra("exsistingIndex", -1)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Only on API 31 and up is startService wrapped, so an exception there is
                        // logged and dropped. On lower levels it propagates to the main-thread
                        // caller.
                        try {
                            Log.i(fragment.logTag, "startDownloadingService: startService")
                            activity.applicationContext.startService(intent)
                        } catch (e: Exception) {
                            Log.e(fragment.logTag, "startDownloadingService: ${e.stackTraceToString()}")
                        }
                    } else {
                        Log.i(fragment.logTag, "startDownloadingService: startService else")
                        activity.applicationContext.startService(intent)
                    }
                } else {
                    // Below API 26 the call matches the one for 26 to 30. The version branches
                    // differ only in logging and exception handling.
                    activity.applicationContext.startService(intent)
                }
            }
        }
    }
}
