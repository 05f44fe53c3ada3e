/*
 * After 1500 ms, clears the player's IsFromNotification preference so later reads see false.
 */
package app.handlers

import kotlinx.coroutines.delay
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

suspend fun delayedNotificationFlagReset(activity: VideoPlayerActivity) {
    delay(1500L)
    activity.tinyDb.putBoolean("IsFromNotification", false)
}
