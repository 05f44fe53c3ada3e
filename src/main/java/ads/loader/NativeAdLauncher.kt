/*
 * Called from an IO coroutine, it starts a separate main-thread coroutine that runs
 * NativeAdSetter, so the ad is bound to views on the main thread.
 */
package ads.loader

import com.google.android.gms.ads.nativead.NativeAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NativeAdLauncher(
    private val holder: NativeAdHolder,
    private val nativeAd: NativeAd,
    private val placementKey: String
) {

    fun launch() {
        GlobalScope.launch(Dispatchers.Main) {
            NativeAdSetter(holder, nativeAd, placementKey).set()
        }
    }
}
