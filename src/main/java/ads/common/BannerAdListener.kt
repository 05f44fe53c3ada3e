/*
 * Adapts a banner AdView's load events to a ResultCallback. On failure the callback gets null
 * first, and then two test log lines are written. On success it gets the AdView, with revenue
 * tagged by the screen and source the caller supplies. Click and impression events are received
 * but do nothing.
 */
package ads.common

import app.functional.ResultCallback
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

internal class BannerAdListener(
    private val adView: AdView,
    private val screen: String,
    private val source: String,
    private val callback: ResultCallback
) : AdListener() {
    override fun onAdClicked() {

    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        callback.invoke(null)
        FacebookUtils.logTest("DownloadBottomSheet banner ads onAdFailedToLoad")
        FacebookUtils.logTest("AppRemoteAds :Home_banner_Ad failed")
    }

    override fun onAdImpression() {

    }

    /**
     * adView reaches callback only after the logging and FacebookUtils.trackAdRevenue have run.
     */
    override fun onAdLoaded() {
        super.onAdLoaded()
        FacebookUtils.logTest("AppRemoteAds :Home_banner_Ad Loaded")
        FacebookUtils.logTest("banner ads onAdLoaded")
        FacebookUtils.trackAdRevenue(adView, screen, "Banner", source)
        callback.invoke(adView)
    }
}
