package ads.nativebanner

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/** A banner's AdListener whose load and failure hooks are set from outside (NativeAdListenerSetup sets both). */
class DashboardBinding : AdListener() {
    var onAdLoaded: () -> Unit = {}
    var onAdFailedToLoad: (LoadAdError) -> Unit = {}

    override fun onAdLoaded() {
        this.onAdLoaded.invoke()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        this.onAdFailedToLoad.invoke(error)
    }
}
