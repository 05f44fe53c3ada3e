/*
 * Takes a banner load result for a DownloadBottomSheet: a loaded AdView is kept on the sheet and
 * placed in overlayFrame with bodyLayout hidden, while null invokes timerFinishCallbackLambda or
 * resets loading views, as retryOnFail chooses. Both paths do nothing once the sheet is dismissed.
 */
package app.browser

import android.view.ViewGroup

import com.google.android.gms.ads.AdView
import app.binding.ShimmerListBinding

class AdLoadCallback(
    val sheet: DownloadBottomSheet,
    val binding: ShimmerListBinding,
    val retryOnFail: Boolean
) : (Any?) -> Unit {
    override fun invoke(p: Any?) {
        val adView = p as AdView?
        if (adView != null) {
            if (!sheet.dismissed) {
                sheet.adView = adView
                binding.bodyLayout.setVisibility(8)
                val container: ViewGroup? = binding.overlayFrame
                container?.addView(adView)
            }
        } else if (!sheet.dismissed) {
            if (retryOnFail) sheet.timerFinishCallbackLambda.invoke() else sheet.resetLoadingViews()
        }
    }
}
