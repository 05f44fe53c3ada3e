/*
 * Runs on the main thread. It stores the ad on the holder and publishes it to
 * AppConstants.nativeAd or secondNativeAd depending on the placement key. It then binds the ad to
 * the holder's views.
 */
package ads.loader

import ads.common.AppConstants
import android.util.Log
import com.google.android.gms.ads.nativead.NativeAd

class NativeAdSetter(
    private val holder: NativeAdHolder,
    private val nativeAd: NativeAd,
    private val placementKey: String
) {

    fun set() {

        holder.nativeAd = nativeAd
        Log.e("test_ads", "set12 name ${holder.placement.name}")
        // Any other key only updates the holder; neither shared field is touched.
        if (placementKey == "admob_home_native") {
            AppConstants.nativeAd = nativeAd
        }
        if (placementKey == "admob_Download_Screen_Native") {
            AppConstants.secondNativeAd = nativeAd
        }
        holder.populateNativeAd(nativeAd)
        Log.e("test_ads", "isDownloadSheet false")
    }
}
