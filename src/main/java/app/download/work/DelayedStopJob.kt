/*
 * Suspends the calling coroutine for two seconds, then asks the given service to stop its
 * foreground state.
 */
package app.download.work

import video.downloader.save.video.social.media.models.ForegroundService
import kotlinx.coroutines.delay

class DelayedStopJob(private val service: ForegroundService) {
    suspend operator fun invoke() {
        delay(2000)
        service.stopForegroundService()
    }
}
