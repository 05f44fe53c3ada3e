/*
 * Suspend entry point that sends the splash fragment to the next screen with no delay.
 */
package app.splash

import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment

class SplashInitCoroutine(private val fragment: SplashFragment) {

    suspend fun invokeSuspend() {
        fragment.navigateToNextScreen()
    }
}
