/*
 * After a three-second suspension, hides the player controls and thumbnail and saves the
 * player-hint flag as true.
 */
package app.handlers

import ads.common.AppConstants
import android.view.View
import kotlinx.coroutines.delay
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

suspend fun VideoPlayerActivity.hideControlsDelayed() {
    delay(3000L)
    binding?.run {
        controlsView?.visibility = View.GONE
        thumbnail?.visibility = View.GONE
        adManager?.saveBoolean(AppConstants.playerHintKey, true)
    }
}
