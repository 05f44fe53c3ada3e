/*
 * Starts the Google Mobile Ads SDK for the splash screen from a coroutine. It uses the activity's
 * application context and logs the fragment's billing availability when initialization completes.
 */
package app.splash

import android.app.Activity
import ads.common.FacebookUtils
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment

class MobileAdsInitCoroutine(
    private val activity: Activity,
    private val fragment: SplashFragment
) {

    /**
     * Nothing here suspends, so the caller picks the thread; SplashCallback launches this on
     * Dispatchers.IO.
     */
    suspend fun invokeSuspend() {
        // Any exception from initialization is swallowed so splash continues; the completion
        // listener only logs.
        try {
            MobileAds.initialize(
                activity.applicationContext,
                OnInitializationCompleteListener {
                    // billingViewModel is read when the SDK reports completion, which can be after
                    // invokeSuspend has returned.
                    FacebookUtils.logTest("SplashFragment MobileAds.initialize isUserPremium = ${fragment.billingViewModel.isAvailable()}")
                }
            )
        } catch (_: Exception) {
        }
    }
}
