package ads.callbacks

import android.app.Activity
import android.content.Intent
import androidx.core.content.ContextCompat
import app.ads.callbacks.DownloadListFragment
import video.downloader.save.video.social.media.models.DownloadListItem
import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.models.database.DownloadItem

/**
 * Starts ForegroundService for one download item (a resume from the list). The index travels
 * under the extra key "exsistingIndex", so the service must read it with that exact spelling.
 */
class DownloadServiceStarter(
    private val item: DownloadItem,
    private val existingIndex: Int,
    private val fragment: DownloadListFragment
) : (Any?) -> Unit {
    override fun invoke(activity: Any?) {
        activity as Activity
        val intent = Intent(activity, ForegroundService::class.java)
        // The service takes the saved ongoing entry of this download (its position in the saved
        // list, -1 when there is none) with its notification id.
        val prefs = fragment.sharedPreferencesManager
        val savedIndex = prefs.readOngoingDownloadsList().indexOfFirst { it.databaseItemId == item.id }
        val notificationId = prefs.getServiceNotificationId(item)
        val listItem = DownloadListItem().apply {
            downloadItem = item
            this.notificationId = if (notificationId != -1) notificationId else ForegroundService.newNotificationId()
            initialResolution = prefs.isDownloadWithInitialResolution(this@DownloadServiceStarter.item.id)
        }
        intent.putExtra("serviceDownloadItem", listItem)
        intent.putExtra("exsistingIndex", savedIndex)
        // startService can throw when the app may not start a background service, and the fallback
        // then starts it as a foreground service. With no context attached, nothing is started.
        try {
            fragment.context?.startService(intent)
        } catch (e: Exception) {
            // Fall back to a foreground start
            fragment.context?.let {
                ContextCompat.startForegroundService(it, intent)
            }
        }
    }
}
