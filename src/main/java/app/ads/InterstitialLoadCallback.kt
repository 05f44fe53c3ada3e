/*
 * Turns interstitial loading into lambdas: onLoaded receives the loaded ad, and a failure calls
 * onFailed with the LoadAdError dropped.
 */
package app.ads

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd

class InterstitialLoadCallback(val onFailed: () -> Unit, val onLoaded: (InterstitialAd) -> Unit) :
    com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        onLoaded.invoke(interstitialAd)
    }
    override fun onAdFailedToLoad(adError: LoadAdError) {
        onFailed.invoke()
    }
}
