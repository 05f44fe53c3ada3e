/*
 * Handles the outcome of loading the language screen's native ad. Kind 0 gets the loaded ad, stops
 * the shimmer and hands the ad to ActionCallback code 22 through runIfFragmentActive. Any other
 * kind treats the argument as a load error, clears isReady, hides the ad card and stops the
 * shimmer.
 */
package app.ads.callbacks

import ads.common.FacebookUtils
import android.util.Log
import android.view.View
import androidx.cardview.widget.CardView
import app.actions.ActionCallback
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.fragments.home.InsideSettingLanguageFragment

class LanguageNativeAdCallback(
    val fragment: InsideSettingLanguageFragment,
    val kind: Int
) : (Any?) -> Unit {

    @Override
    override fun invoke(p1: Any?) {
        when (this.kind) {
            0 -> {
                // A nullable cast: null passes and still stops the shimmer but schedules nothing,
                // while a non-null value of another type throws.
                val ads = p1 as NativeAd?
                Log.e("splashAds", "language native ad loaded")
                val shimmer = fragment.findCachedView(R.id.ad_shimmer) as ShimmerFrameLayout?
                if (shimmer != null) {
                    shimmer.stopShimmer()
                }
                val nativeAd: NativeAd? = ads
                if (nativeAd != null) {
                    // Any exception thrown while scheduling the ad action is printed and
                    // swallowed, so the callback itself does not throw.
                    try {
                        FacebookUtils.runIfFragmentActive(
                            this.fragment,
                            ActionCallback(22, this.fragment, nativeAd)
                        )
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }
            }

            else -> {
                val adError = p1 as LoadAdError?
                Log.e("splashAds", "language native ad failed")
                // Cleared on failure so the fragment sees the ad as unavailable.
                fragment.isReady = false
                val cardView = fragment.findCachedView(R.id.language_nav_ad) as CardView?
                if (cardView != null) {
                    cardView.visibility = View.GONE
                }
                val shimmer = fragment.findCachedView(R.id.ad_shimmer) as ShimmerFrameLayout?
                if (shimmer != null) {
                    shimmer.stopShimmer()
                }
            }
        }
    }
}
