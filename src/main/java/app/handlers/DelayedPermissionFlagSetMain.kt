/*
 * Waits 1500 ms, then marks isPermissionDialogDisplayed true in the main activity's preferences.
 */
package app.handlers

import kotlinx.coroutines.delay
import video.downloader.save.video.social.media.view.activities.MainActivity

suspend fun delayedPermissionFlagSetMain(activity: MainActivity) {
    delay(1500L)
    activity.tinyDB.putBoolean("isPermissionDialogDisplayed", true)
}
