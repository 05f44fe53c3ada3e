/*
 * Function applied to a DashboardBinding that installs its two load handlers. onAdLoaded gets an
 * AdLoadedAction with code 4, the load callback, the AdView and the request callback.
 * onAdFailedToLoad gets a NativeBannerLoadHandler built from the remote config, adType and the
 * same two callbacks.
 */
package ads.nativebanner

import com.google.android.gms.ads.AdView
import app.actions.AdLoadedAction
import ads.nativebanner.NativeBannerLoadHandler as LifecycleCallback
import video.downloader.save.video.social.media.utils.ads.NativeBannerRemote

class NativeAdListenerSetup(
    private val onLoaded: (Any?) -> Unit,
    private val adView: AdView,
    private val onRequest: (Any?, Any?) -> Unit,
    private val remote: NativeBannerRemote,
    private val adType: () -> Unit,
) : Function1<DashboardBinding, Unit> {
    override fun invoke(p1: DashboardBinding) {
        p1.onAdLoaded =
            AdLoadedAction(4, this.onLoaded, this.adView, this.onRequest)
        p1.onAdFailedToLoad = LifecycleCallback(
            this.remote,
            this.adType,
            this.onLoaded,
            this.onRequest
        )
    }
}
