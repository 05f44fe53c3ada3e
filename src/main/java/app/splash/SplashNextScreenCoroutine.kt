/*
 * After a 100 ms pause, logs and sends the splash fragment to the next screen. Cancellation during
 * the delay prevents the navigation.
 */
package app.splash

import ads.common.FacebookUtils
import kotlinx.coroutines.delay
import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment

class SplashNextScreenCoroutine(private val fragment: SplashFragment) {

    suspend fun invokeSuspend() {
        delay(100)
        FacebookUtils.logTest("SplashFragment nextScreen callBackOfAdsShown ")
        fragment.navigateToNextScreen()
    }
}
