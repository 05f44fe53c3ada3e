/*
 * Waits 300 ms in a coroutine, then shows the dashboard fragment's exit dialog.
 */
package app.ads.callbacks

import kotlinx.coroutines.delay
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

suspend fun delayedRefresh(fragment: DashboardFragment) {
    delay(300L)
    fragment.showExitDialog()
}
