package app.ads

import android.util.Log
import ads.common.logTest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Mode 0 is the bottom-sheet native ad, 1 is the bottom-sheet failure and 2 is the language
 * interstitial (kept where the language screen shows it from). Any other mode is the language
 * native ad.
 */
class NativeAdLoadHandler(private val owner: AdManager, private val mode: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                // The casts throw if value does not match the mode. A null passes the nullable
                // NativeAd cast but not the non-null InterstitialAd cast in mode 2.
                handleNativeAd(value as NativeAd?)
            }
            1 -> {
                logTest("DownloadBottomSheet failed bottom sheet native ")
                // Reset on failure so the requested flag does not stay set.
                owner.isQualitySheetRequested = false
                owner.bottomSheetNativeFailed.setValue(true)
            }
            2 -> {
                Log.e("splashAds", "language Interstitial loaded")
                owner.interstitialAd = value as InterstitialAd
            }
            else -> {
                handleNativeAd(value as com.google.android.gms.ads.nativead.NativeAd?)
            }
        }
    }
    
    private fun handleNativeAd(ad: com.google.android.gms.ads.nativead.NativeAd?) {
        when (mode) {
            0 -> {
                logTest("DownloadBottomSheet load natAd bottom sheet native ")
                // A null ad is ignored, and the previous ad stays in place.
                if (ad != null) {
                    owner.bottomSheetNativeAd.setValue(ad)
                }
            }
            else -> {
                Log.e("splashAds", "language native ad loaded")
                if (ad != null) {
                    owner.languageNativeAd.setValue(ad)
                }
            }
        }
    }
}
