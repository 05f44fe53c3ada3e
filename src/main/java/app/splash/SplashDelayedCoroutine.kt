/*
 * Waits 800 ms in the calling coroutine, then sends the splash fragment to the next screen.
 */
package app.splash

import kotlinx.coroutines.delay
import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment

class SplashDelayedCoroutine(private val fragment: SplashFragment) {

    suspend fun invokeSuspend() {
        delay(800)
        fragment.navigateToNextScreen()
    }
}
