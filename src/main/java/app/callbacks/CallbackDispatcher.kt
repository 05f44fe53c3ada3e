package app.callbacks

import ads.common.FacebookUtils
import android.app.NotificationManager
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import app.binding.ScrollContentBinding
import com.google.android.gms.ads.AdView
import kotlin.jvm.internal.Lambda
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.utils.SharedPreferencesManager

/**
 * Single-argument function whose behaviour is chosen by [kind]; [target] is the captured value.
 */
class CallbackDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Kind 22 takes a DownloadRecord, 23 ignores its argument; 24 and any kind not listed cast
     * the argument to AdView.
     */
    override fun invoke(task: Any?): Any? {
        when (this.kind) {
            22 -> {
                // A null record or an empty ongoing list leaves everything untouched.
                val downloadHistoryItem = task as DownloadItem?
                if (downloadHistoryItem != null) {
                    val it = this.target as ForegroundService
                    val ongoingDownloadsList = it.preferencesManager.readOngoingDownloadsList()
                    if (ongoingDownloadsList.isNotEmpty()) {
                        // Only the first entry that has a record and differs in id or downloadId
                        // is handled. The method returns right after it.
                        for (next in ongoingDownloadsList) {
                            val record = next.downloadItem
                            // entries without a record, or matching on both keys, are skipped
                            if (record == null ||
                                (record.id == downloadHistoryItem.id && record.downloadId == downloadHistoryItem.downloadId)
                            ) {
                                continue
                            }
                            next.isDone = true
                            Log.e("CHECK_INTERNET", "202 - $ongoingDownloadsList")
                            val preferencesManager: SharedPreferencesManager = it.preferencesManager
                            preferencesManager.saveOngoingDownloadsList(ongoingDownloadsList)
                            val notificationManager: NotificationManager? = it.notificationManager
                            // An entry without a notification id cancels id 0.
                            notificationManager?.cancel(next.notificationId ?: 0)
                            // Failures from stopForeground are swallowed, so the event and the
                            // idle check below still run.
                            try {
                                it.stopForeground(true)
                            } catch (ignored: Exception) {
                            }
                            it.downloadViewModel.downloadProgress.postValue(null)
                            if (it.areAllOngoingDownloadsDone()) {
                                Log.e("CHECK_INTERNET", "203")
                                // The stored list is emptied before shutdown, so no entries stay
                                // marked as ongoing after the service stops.
                                preferencesManager.saveOngoingDownloadsList(ArrayList())
                                it.stopSelf()
                            }
                            return Unit
                        }
                    }
                }
                return Unit
            }

            23 -> {
                val context = this.target as Context
                val appContext = context.applicationContext
                val message = context.getString(R.string.text_err_video)
                val permissions = FacebookUtils.permissions
                return Unit
            }

            24 -> {
                attachAdView(task as AdView?)
                return Unit
            }

            else -> {
                attachAdView(task as AdView?)
                return Unit
            }
        }
    }

    /**
     * Kind 24 adds the view only when the banner container is non-null. Every other kind uses the
     * menu's ad container layout.
     */
    fun attachAdView(adView: AdView?) {
        when (this.kind) {
            24 -> {
                val mainLayout: ViewGroup? = target as FrameLayout?
                mainLayout?.addView(adView)
            }
            else -> {
                val appOpenAdContainerBinding = this.target as ScrollContentBinding
                if (adView != null) {
                    val shimmerContainerNative = appOpenAdContainerBinding.shimmerLayout
                    // 4 is View.INVISIBLE. The shimmer keeps its space while the ad is shown.
                    shimmerContainerNative?.visibility = 4
                    val frameHolder = appOpenAdContainerBinding.frameHolder
                    frameHolder?.addView(adView)
                    val permissions = FacebookUtils.permissions
                } else {
                    val shimmerContainerNative = appOpenAdContainerBinding.shimmerLayout
                    // 8 is View.GONE. When no ad arrives, shimmerLayout and frameHolder must both
                    // be non-null, or this throws.
                    shimmerContainerNative!!.visibility = 8
                    appOpenAdContainerBinding.frameHolder!!.visibility = 8
                }
            }
        }
    }

}
