/*
 * Suspends 100 ms before letting the main activity process its incoming intent.
 */
package app.handlers

import kotlinx.coroutines.delay
import video.downloader.save.video.social.media.view.activities.MainActivity

suspend fun delayedMainActivityStart(activity: MainActivity) {
    delay(100L)
    activity.handleIncomingIntent()
}
