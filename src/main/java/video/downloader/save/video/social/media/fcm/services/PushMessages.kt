package video.downloader.save.video.social.media.fcm.services

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import ads.common.FacebookUtils
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB

/**
 * What MessagingService does with a push message's data: an update message is kept in TinyDB, any
 * other message is shown as a notification.
 */
object PushMessages {
    const val UPDATE_MESSAGE_KEY = "update_msg"
    private const val PUSH_CHANNEL_ID = "push_messages"
    private const val PUSH_CHANNEL_NAME = "Messages"

    /** Keeps the message's "update_msg" text in [tinyDb] under the same key. */
    fun saveUpdateMessage(tinyDb: TinyDB, data: Map<String, String>) {
        tinyDb.putString(UPDATE_MESSAGE_KEY, data[UPDATE_MESSAGE_KEY])
    }

    /**
     * Posts a notification with the message's "title" and "body"; a tap opens the app. Each
     * message gets its own id from MessagingService.notificationId.
     */
    fun showPushNotification(context: Context, data: Map<String, String>) {
        FacebookUtils.createNotificationChannel2(context, PUSH_CHANNEL_ID, PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
        val notificationId = MessagingService.notificationId.incrementAndGet()
        val builder = NotificationCompat.Builder(context, PUSH_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_small)
            .setContentTitle(data["title"])
            .setContentText(data["body"])
            .setAutoCancel(true)
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { intent ->
            builder.setContentIntent(
                PendingIntent.getActivity(
                    context, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(notificationId, builder.build())
    }
}
