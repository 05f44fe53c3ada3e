package video.downloader.save.video.social.media.fcm.services

import android.content.Context
import com.adjust.sdk.Adjust
import com.bumptech.glide.d_2
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.atomic.AtomicInteger
import tls.socket.AppViewModels
import video.downloader.save.video.social.media.models.database.TinyDB

class MessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        AppViewModels.register(null)
        Adjust.setPushToken(token, applicationContext)
    }

    companion object {
        val notificationId: AtomicInteger = AtomicInteger()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            if (TinyDB.getInstance(this).getBoolean("fcm_notification") &&
                !TinyDB.getInstance(this).getBoolean("purchased")
                ) {
                if (remoteMessage.data.isNotEmpty()) {
                    if (remoteMessage.data.containsKey("update_msg")) {
                        val db = TinyDB.getInstance(this)!!
                        d_2.F(db, remoteMessage.data)
                    } else {
                        val context: Context = this
                        d_2.D(context, remoteMessage.data)
                    }
                }
            }
        } catch (ex: java.lang.Exception) {

        }//ignore
    }
}
