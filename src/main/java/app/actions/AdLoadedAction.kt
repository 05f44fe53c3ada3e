package app.actions

import ads.nativebanner.ScrollChangeListener
import com.google.android.gms.ads.AdView

/**
 * A banner's load hook (kind 4, the only kind, set by NativeAdListenerSetup): hands the loaded
 * AdView to onLoaded and tells onRequest that the banner request ended, as ParseHost's banner does.
 */
class AdLoadedAction(
    private val kind: Int,
    private val onLoaded: (Any?) -> Unit,
    private val adView: AdView,
    private val onRequest: (Any?, Any?) -> Unit
) : () -> Unit {
    override fun invoke() {
        onLoaded(adView)
        onRequest(false, ScrollChangeListener.BannerRefresh)
    }
}
