/*
 * Receives the result of an app-open ad request for an AppOpenManager. On success it reports
 * revenue, stores the ad in AppConstants.appOpenAd and records the load time, then drops the
 * stored ad again if the main activity still shows the splash fragment. On failure it raises the
 * remote config's appOpenLoadFailed signal.
 */
package ads.loader

import ads.common.FacebookUtils
import ads.common.AppConstants
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.utils.ads.AppOpenManager
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment

class AppOpenLoadCallback(
    private val manager: AppOpenManager
) : AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAdLoaded(ad: AppOpenAd) {
        // Cleared on both success and failure, so the flag stays set only while a request is
        // outstanding.
        manager.adRequested = false
        val adLabel = manager.application.getString(R.string.admob_Open_App_Ad)
        FacebookUtils.trackAdRevenue(
            ad,
            adLabel,
            "AppOpen",
            "AppOpen"
        )

        AppConstants.appOpenAd = ad

        manager.adLoadTime = Date().time
        val currentActivity = manager.currentActivity

        // Avoid showing during splash
        if (currentActivity is MainActivity && manager.getCurrentFragment() is SplashFragment) {
            AppConstants.appOpenAd = null
        }
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        manager.remoteConfig.appOpenLoadFailed.value = true
        manager.adRequested = false
    }
}
