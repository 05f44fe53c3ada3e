/*
 * Suspend step for the premium splash path. The same sequence is written inline in
 * SplashCallback's MODE_SAFE_START, and cancellation during the delay skips both the hide and the
 * timer.
 */
package app.splash

import android.view.View
import android.widget.TextView
import kotlinx.coroutines.delay
import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment

class SplashHideViewCoroutine(private val fragment: SplashFragment) {

    suspend fun invokeSuspend() {
        // Waits 2 s, hides binding.textShow, then starts a 1 s timer.
        delay(2000)
        val textShow: TextView? =
            fragment.binding?.textShow
        textShow?.visibility = View.GONE
        fragment.startTimer(1000)
    }
}
