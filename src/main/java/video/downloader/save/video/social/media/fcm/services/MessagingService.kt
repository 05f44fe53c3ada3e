/*
 * Handles Firebase Cloud Messaging events. New tokens are forwarded to Adjust. Incoming data
 * messages are acted on only when the fcm_notification flag in TinyDB is on (default true) and the
 * purchased flag is off. A payload with update_msg is stored as an update message, and any other
 * non-empty payload is shown as a notification. Exceptions while handling a message are swallowed.
 */
package video.downloader.save.video.social.media.fcm.services

import android.content.Context
import com.adjust.sdk.Adjust
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.atomic.AtomicInteger
import ads.common.AppConstants
import video.downloader.save.video.social.media.models.database.TinyDB

class MessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Adjust.setPushToken(token, applicationContext)
    }

    companion object {
        /**
         * Companion counter that the application's onCreate touches at startup.
         */
        val notificationId: AtomicInteger = AtomicInteger()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            if (TinyDB.getInstance(this)!!.getBoolean("fcm_notification", true) &&
                !TinyDB.getInstance(this)!!.getBoolean(AppConstants.purchasedKey)
                ) {
                if (remoteMessage.data.isNotEmpty()) {
                    if (remoteMessage.data.containsKey("update_msg")) {
                        val db = TinyDB.getInstance(this)!!
                        PushMessages.saveUpdateMessage(db, remoteMessage.data)
                    } else {
                        val context: Context = this
                        PushMessages.showPushNotification(context, remoteMessage.data)
                    }
                }
            }
        } catch (ex: java.lang.Exception) {

        }//ignore
    }
}
