package app.download.work

import video.downloader.save.video.social.media.models.ForegroundService
import app.view.ViewUtils

class DelayedStopJob(private val service: ForegroundService) {
    suspend operator fun invoke() {
        // The foreground service is stopped only after this delay returns.
        ViewUtils.delay(2000)
        service.stopForegroundService()
    }
}
