/*
 * A no-argument function object that forwards to one SplashFragment step chosen by mode: the ad
 * request, ads-initialized handling, navigation or ad-finished handling.
 */
package app.splash

import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment

class SplashAction(
    private val fragment: SplashFragment,
    private val mode: Int
) : () -> Unit {

    override fun invoke() {
        when (mode) {
            // The banner and interstitial modes make the same request call.
            MODE_SPLASH_BANNER, MODE_SPLASH_INTER -> {
                fragment.sendSplashAdRequest()
            }

            MODE_RESUME -> {
                fragment.onAdsInitialized()
            }

            MODE_NAVIGATE -> {
                fragment.navigateToNextScreen()
            }

            else -> {
                // MODE_NEXT and any unlisted mode end up here.
                fragment.onAdFinished()
            }
        }
    }

    companion object {
        const val MODE_SPLASH_BANNER = 0
        const val MODE_SPLASH_INTER = 1
        const val MODE_RESUME = 2
        const val MODE_NAVIGATE = 3
        const val MODE_NEXT = 4
    }
}
