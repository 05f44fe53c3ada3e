/*
 * After 1500 ms, records in the player's preferences that the permission dialog was displayed.
 */
package app.handlers

import kotlinx.coroutines.delay
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

suspend fun delayedPermissionFlagSet(activity: VideoPlayerActivity) {
    delay(1500L)
    activity.tinyDb.putBoolean("isPermissionDialogDisplayed", true)
}
