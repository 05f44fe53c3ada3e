/*
 * Wraps the sheet and native ad in NativeAdShowLambda and runs it only through
 * runIfFragmentActive.
 */
package app.browser

import ads.common.FacebookUtils
import com.google.android.gms.ads.nativead.NativeAd

fun nativeAdCoroutine(downloadSheet: DownloadBottomSheet, ad: NativeAd) {
    FacebookUtils.runIfFragmentActive(downloadSheet, NativeAdShowLambda(downloadSheet,ad))
}
