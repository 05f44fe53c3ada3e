/*
 * Builds MessagingService with Robolectric after AdsTestApp.start and sends it three messages,
 * changing TinyDB flags between them. After each message it counts notifications through the
 * shadow NotificationManager. The count must stay at one after the first message, so the second
 * and third must post nothing. The token step is checked through the log lines under the Adjust
 * tag.
 */
package ads.app

import android.app.NotificationManager
import android.content.Context
import ads.common.AppConstants
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import video.downloader.save.video.social.media.fcm.services.MessagingService
import video.downloader.save.video.social.media.models.database.TinyDB

/**
 * A push message's title and body become a notification (push notifications are on unless
 * turned off, as on a fresh install), none for a premium user; a new token goes to Adjust.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PushMessageTest {
    @After
    fun tearDown() = AdsTestApp.stop()

    @Test
    fun aMessageBecomesANotificationAndATokenGoesToAdjust() {
        AdsTestApp.start()
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        // The same TinyDB the service reads, so flags written here apply to the next message.
        val tinyDb = TinyDB.getInstance(service)!!
        val notifications = shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        service.onMessageReceived(RemoteMessage(mapOf("title" to "New videos", "body" to "Save them now")))
        val notification = notifications.allNotifications.single()
        assertEquals("New videos", shadowOf(notification).contentTitle)
        assertEquals("Save them now", shadowOf(notification).contentText)

        // With fcm_notification false, the second message must add no notification.
        tinyDb.putBoolean("fcm_notification", false)
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Off", "body" to "Turned off")))
        assertEquals(1, notifications.allNotifications.size)

        // Notifications are turned back on here, so only the purchased flag can keep the third
        // message from posting.
        tinyDb.putBoolean("fcm_notification", true)
        tinyDb.putBoolean(AppConstants.purchasedKey, true)
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Offer", "body" to "For premium users too?")))
        assertEquals(1, notifications.allNotifications.size)

        // The token must show up as a setPushToken log line under the Adjust tag.
        service.onNewToken("token-1")
        assertTrue(ShadowLog.getLogsForTag("Adjust").any { it.msg == "setPushToken token-1" })
    }
}
