/*
 * AdMob listener for the native banner that logs load failures and impressions and forwards them
 * to lambdas supplied by the caller. A failed load takes one of two paths depending on the remote
 * config's ad sequence, and always ends by calling the base class. On an impression, the
 * impression lambda runs before the base class.
 */
package ads.nativebanner

import android.content.Context
import ads.common.AppConstants
import ads.common.FacebookUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import video.downloader.save.video.social.media.utils.ads.NativeBannerRemote

class BannerAdListener(
    private val context: Context,
    private val remote: NativeBannerRemote,
    private val sequenceZeroAction: () -> Unit,
    private val failureCallback: (Any?) -> Unit,
    private val refreshCallback: (Any?, Any?) -> Unit,
    private val impressionCallback: () -> Unit
) : AdListener() {

    override fun onAdFailedToLoad(error: LoadAdError) {
        AppConstants.setupAds(context, "NativeAd", "Loading Failed")
        FacebookUtils.logTest("NativeBannerExperiment onAdFailedToLoad native ads")

        // Sequence 0 runs only sequenceZeroAction. Any other sequence reports a null result and
        // then gives refreshCallback false for NativeRefresh.
        if (remote.adSequence == 0) {
            sequenceZeroAction()
        } else {
            failureCallback(null)
            refreshCallback(false, ScrollChangeListener.NativeRefresh)
        }

        super.onAdFailedToLoad(error)
    }

    override fun onAdImpression() {
        impressionCallback()
        super.onAdImpression()
        FacebookUtils.logTest("NativeBannerExperiment onAdImpression native ads")
    }
}
