/*
 * Adapts a one-argument callback: receiving an AdView passes the stored BrowserRunnable ad type to
 * the wrapped callback, not the view itself.
 */
package ads.nativebanner

import com.google.android.gms.ads.AdView

class AdViewCallback(
    private val callback: (Any?) -> Any?,
    private val adType: BrowserRunnable,
    private val mode: Int
) : (Any?) -> Unit {
    fun deliver(adView: AdView) {
        callback(adType)
    }

    override fun invoke(adView: Any?) {
        deliver(adView as AdView)
    }
}
