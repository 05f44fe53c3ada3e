/*
 * Acts as both a native-ad loaded listener and a consent-info failure listener, and both feed one
 * callback. A loaded NativeAd is passed through unchanged in every mode. A consent update failure
 * passes true and ignores the FormError.
 */
package app.ads

import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError

class NativeAdConsentCallback(val mode: Int, val callback: (Any?) -> Unit) :
    NativeAd.OnNativeAdLoadedListener, ConsentInformation.OnConsentInfoUpdateFailureListener {
    override fun onNativeAdLoaded(nativeAd: com.google.android.gms.ads.nativead.NativeAd) {
        when (mode) {
            0 -> {
                callback.invoke(nativeAd)
            }
            else -> {
                callback.invoke(nativeAd)
            }
        }
    }
    override fun onConsentInfoUpdateFailure(formError: FormError?) {
        callback.invoke(true)
    }
}
