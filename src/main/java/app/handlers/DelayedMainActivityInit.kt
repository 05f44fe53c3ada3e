/*
 * Waits 100 ms, then lets the main activity handle its incoming intent.
 */
package app.handlers

import kotlinx.coroutines.delay
import video.downloader.save.video.social.media.view.activities.MainActivity

suspend fun delayedMainActivityInit(activity: MainActivity) {
    delay(100)
    activity.handleIncomingIntent()
}
