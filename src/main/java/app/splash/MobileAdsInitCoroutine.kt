package app.splash

import android.app.Activity
import com.google.android.gms.ads.MobileAds
import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment

class MobileAdsInitCoroutine(
    private val activity: Activity,
    private val fragment: SplashFragment
) {

    suspend fun invokeSuspend() {
        // Any exception from initialization is swallowed so splash continues; ActivityHost is the
        // completion listener.
        try {
            MobileAds.initialize(
                activity.applicationContext,
                ActivityHost(fragment)
            )
        } catch (_: Exception) {
        }
    }
}
