package app.browser

import app.util.GeneralUtils
import com.google.android.gms.ads.nativead.NativeAd

fun nativeAdCoroutine(downloadSheet: DownloadBottomSheet, ad: NativeAd) {
    // Sheet views are touched only on the UI thread.
    GeneralUtils.runOnUi(downloadSheet, NativeAdShowLambda(downloadSheet,ad))
}
