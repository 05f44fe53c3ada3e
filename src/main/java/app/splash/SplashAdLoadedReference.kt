/*
 * Stores a loaded open-app ad on the splash fragment and marks open-app setup as done. autoShow is
 * ignored.
 */
package app.splash

import com.google.android.gms.ads.appopen.AppOpenAd
import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment

class SplashAdLoadedReference(private val receiver: Any) : (AppOpenAd, Boolean) -> Unit {

    override fun invoke(ad: AppOpenAd, autoShow: Boolean) {
        val fragment = receiver as SplashFragment
        fragment.openAppInitDone = true
        fragment.appOpenAd = ad
    }
}
