package ads.common

import app.functional.ResultCallback
import app.logging.TraceLog
import com.bumptech.glide.d_2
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

    /**
     * A failed load reports null, so callback receivers must handle a missing ad view.
     */
    override fun onAdFailedToLoad(adError: LoadAdError) {
        callback.invoke(null)
        FacebookUtils.logTest("DownloadBottomSheet banner ads onAdFailedToLoad")
        TraceLog.instance.log("AppRemoteAds :Home_banner_Ad failed")
    }

    override fun onAdImpression() {

    }

    /**
     * adView reaches callback only after the logging and d_2.G have run.
     */
    override fun onAdLoaded() {
        super.onAdLoaded()
        TraceLog.instance.log("AppRemoteAds :Home_banner_Ad Loaded")
        FacebookUtils.logTest("banner ads onAdLoaded")
        d_2.G(adView, screen, "Banner", source)
        callback.invoke(adView)
    }
}
