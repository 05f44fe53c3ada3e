/*
 * Turns app-open ad loading into two lambdas. A loaded ad goes to onLoaded with the flag true, and
 * a failure calls onFailed without passing the LoadAdError.
 */
package app.ads

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenLoadCallback(val onLoaded: (AppOpenAd, Boolean) -> Unit, val onFailed: () -> Unit) :
    com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAdLoaded(appOpenAd: com.google.android.gms.ads.appopen.AppOpenAd) {
        onLoaded.invoke(appOpenAd, true)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        onFailed.invoke()
    }
}
