/*
 * Handles native ad results for the download bottom sheet and the language screen, chosen by mode.
 * Mode 0 treats the value as a loaded NativeAd. Every other mode treats it as a LoadAdError,
 * signals the callback and resets the matching AdManager state.
 */
package app.ads

import android.util.Log
import ads.common.logTest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

class NativeAdResultHandler(private val callback: (Any?) -> Unit, private val owner: AdManager, private val mode: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                val ad = value as NativeAd?
                logTest("DownloadBottomSheet load natAd bottom sheet native ")
                // A null ad is ignored, so neither the callback nor bottomSheetNativeAd changes.
                if (ad != null) {
                    callback.invoke(ad)
                    owner.bottomSheetNativeAd.setValue(ad)
                }
            }
            else -> {
                handleAdFailure(value as LoadAdError?)
            }
        }
    }
    
    private fun handleAdFailure(e: com.google.android.gms.ads.LoadAdError?) {
        when (mode) {
            1 -> {
                logTest("DownloadBottomSheet failed bottom sheet native ")
                // Both failure branches pass true to the callback before the flags change.
                callback.invoke(true)
                owner.isQualitySheetRequested = false
            }
            else -> {
                // Modes other than 0 and 1 mark the language native ad as no longer loading and as
                // failed. They also publish null, so observers of languageNativeAd see the
                // failure.
                Log.e("splashAds", "language native ad failed ${e?.message}")
                callback.invoke(true)
                owner.isLanguageNativeLoading = false
                owner.isLanguageNativeFailed = true
                owner.languageNativeAd.setValue(null)
            }
        }
    }
}
