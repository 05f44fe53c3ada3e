/*
 * Acts as the failure callback for a native banner load. It logs, then calls only
 * onFirstAttemptFailed when the remote's adSequence is 1. For any other sequence it reports the
 * failure with a null argument and then requests a retry with false and
 * ScrollChangeListener.BannerRefresh.
 */
package ads.nativebanner

import com.google.android.gms.ads.LoadAdError
import ads.common.FacebookUtils.logTest
import video.downloader.save.video.social.media.utils.ads.NativeBannerRemote

class NativeBannerLoadHandler(
    val remote: NativeBannerRemote,
    val onFirstAttemptFailed: () -> Unit,
    val onLoadFailed: (Any?) -> Unit,
    val onRetryRequested: (Boolean, ScrollChangeListener) -> Unit,
) : (LoadAdError) -> Unit {

    override fun invoke(errorCode: LoadAdError) {
        logTest("NativeBannerModel BannerAd Loading Failed")
        if (remote.adSequence == 1) {
            onFirstAttemptFailed()
        } else {
            onLoadFailed(null)
            onRetryRequested(false, ScrollChangeListener.BannerRefresh)
        }
    }
}
