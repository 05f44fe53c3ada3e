/*
 * Waits 100 ms, then calls loadVideo on the player activity only if isInitialized is still false.
 */
package app.handlers

import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

class DelayedAdCheck(private val activity: VideoPlayerActivity) {

    suspend fun run() {
        kotlinx.coroutines.delay(100L)
        if (!activity.isInitialized) {
            activity.loadVideo()
        }
    }
}
