/*
 * Result callback for a ParseHost native banner request. It clears isPendingAdReset, stores the
 * result in slot 0 of repo.pendingAds, then shows it through handleAfterLoadNative for a NativeAd
 * or showCachedAdView for an AdView. Any other result, including null, empties and hides the
 * container, and nothing happens once the view model is inactive.
 */
package ads.nativebanner

import android.view.View
import android.widget.FrameLayout
import adcallbacks.NativeAdResultCallback
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAd

class NativeLoadResultHandler(
    private val model: NativeBannerViewModel,
    private val layout: FrameLayout?,
    private val refresh: Boolean,
    private val adScreen: Int,
    private val adType: BrowserRunnable,
    private val onResult: (Any?) -> Any?
) : (Any?) -> Unit {
    /**
     * Set to 0: results are stored in slot 0, and 0 is passed as the screen slot to the display
     * methods.
     */
    private val slotIndex = 0

    override fun invoke(p1: Any?) {
        if (!this.model.active) {
            return
        }
        val repository = this.model.repo
        if (this.slotIndex == 0) {
            repository.isPendingAdReset = false
            repository.pendingAds[0] = p1
        }
        if (this.slotIndex == 1) {
            repository.isNativeAdLoaded = false
            repository.pendingAds[1] = p1
        }
        val layout = this.layout
        if (p1 is NativeAd) {
            // Arguments go in by position: refresh becomes fadeIn, adScreen becomes layoutRes, and
            // slotIndex becomes the screen slot.
            this.model.handleAfterLoadNative(
                p1,
                this.layout,
                this.refresh,
                this.adScreen,
                this.slotIndex,
                NativeAdResultCallback(5, this.onResult)
            )
            return
        }
        if (p1 is AdView) {
            this.model.showCachedAdView(
                layout, p1, this.slotIndex, AdViewCallback(
                    this.onResult,
                    this.adType,
                    1
                )
            )
            return
        }
        System.out.println("HomeNativeBannerExperiment resultInvoke Failed Ad.")
        if (layout != null) {
            layout.removeAllViews()
            layout.visibility = View.GONE
        }
    }
}
