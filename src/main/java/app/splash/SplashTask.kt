/*
 * Runnable, posted to a view, that maps its mode to a SplashCallback step run through
 * runIfFragmentActive. Mode 0 navigates, 1 requests the splash ad, and any other value shows the
 * loaded interstitial or open-app ad.
 */
package app.splash

import ads.common.FacebookUtils
import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment

class SplashTask(
    private val fragment: SplashFragment,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                FacebookUtils.runIfFragmentActive(
                    fragment,
                    SplashCallback(fragment, SplashCallback.MODE_NAVIGATE)
                )

            }

            1 -> {
                FacebookUtils.runIfFragmentActive(
                    fragment,
                    SplashCallback(fragment, SplashCallback.MODE_REQUEST_SPLASH_AD)
                )
            }

            else -> {
                // SplashCountDownTimer posts mode 2, which lands here.
                FacebookUtils.runIfFragmentActive(
                    fragment,
                    SplashCallback(fragment, SplashCallback.MODE_SHOW_INTER_SPLASH)
                )
            }
        }
    }
}
