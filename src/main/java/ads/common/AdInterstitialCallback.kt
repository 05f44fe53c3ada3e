/*
 * Bridges the Google Mobile Ads interstitial load result to the app's callbacks. A failed load
 * calls failureCallback with no arguments, and the LoadAdError is not passed on. A loaded ad goes
 * to successCallback and is then reported to FacebookUtils.trackAdRevenue as an "Interstitial" for
 * the given screen and placement.
 */
package ads.common

import app.functional.Callback0
import app.functional.ResultCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import video.downloader.save.video.social.media.models.enums.AdPlacement

internal class AdInterstitialCallback(
    private val screen: String,
    private val failureCallback: Callback0,
    private val successCallback: ResultCallback,
    private val placement: AdPlacement
) : InterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        failureCallback.invoke()
    }

    /**
     * successCallback receives the ad before FacebookUtils.trackAdRevenue is called with the screen and placement.name.
     */
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        successCallback.invoke(interstitialAd)
        FacebookUtils.trackAdRevenue(interstitialAd, screen, "Interstitial", placement.name)
    }
}
