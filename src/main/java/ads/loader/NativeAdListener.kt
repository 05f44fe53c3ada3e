/*
 * Built for each load request with its tag as loadType. It logs load success or failure for the
 * holder's placement through FacebookUtils. On failure it also tells the holder's AdListener2 that
 * no ad is available.
 */
package ads.loader

import ads.common.FacebookUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class NativeAdListener(
    private val holder: NativeAdHolder,
    private val loadType: Int
) : AdListener() {

    override fun onAdLoaded() {
        super.onAdLoaded()
        FacebookUtils.logAdStatus(null, holder.placement, true)
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        FacebookUtils.logAdStatus(null, holder.placement, false)

        holder.adListener?.onNoAdAvailable()
        holder.apply {
            if (loadType == 2) {
                pendingTag == ""
            }
        }
    }
}
