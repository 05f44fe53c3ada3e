/*
 * Shows a native ad in a DownloadBottomSheet when invoked with an Activity, with the path chosen
 * by which constructor built it. The secondary constructor, taking the sheet first and a non-null
 * ad, sets mode 0, which lays out the sheet's ad cards directly; the primary constructor keeps
 * mode 1, which hands the ad to nativeAdCoroutine or falls back to icons when the ad is null.
 */
package app.browser

import android.app.Activity
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.nativead.NativeAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.callbacks.CallbackAction
import ads.common.FacebookUtils
import ads.common.PaidEventListener
import video.downloader.save.video.social.media.R

class NativeAdShowLambda(private val ad: NativeAd?, private val fragment: DownloadBottomSheet) : Function1<Activity, Unit> {
    private var mode = 1

    constructor(fragment: DownloadBottomSheet, ad: NativeAd) : this(ad, fragment) {
        this.mode = 0
    }

    override fun invoke(activity: Activity) {
        showNativeAd(activity)
    }

    private fun showNativeAd(activity: Activity) {
        when (mode) {
            0 -> {
                // This is set before the binding checks, so it is marked handled even when binding
                // or frameRoot is null and nothing is shown.
                fragment.getDownloadViewModel().adManager.nativeAdHandled = true
                val fragmentBinding = fragment.binding_sheet
                val binding = fragmentBinding
                if (binding != null) {
                    val frameRoot = binding.frameRoot
                    frameRoot?.let {
                        binding.bottomCard?.visibility = View.VISIBLE
                        binding.dividerView?.visibility = View.GONE
                        binding.topCard?.visibility = View.GONE
                        it.visibility = View.VISIBLE
                        // ad!! cannot fail in mode 0, because that constructor takes a non-null
                        // ad; the paid-event listener is attached before the ad is passed on in
                        // CallbackAction(4, ...).
                        ad!!.setOnPaidEventListener(PaidEventListener(0, fragment, "Native", fragment.getString(R.string.admob_Video_Quality_Native), "DownloadBottomSheet"));
                        FacebookUtils.runIfFragmentActive(
                            fragment,
                            CallbackAction(4, activity, frameRoot, ad)
                        )
                    }
                }
            }
            else -> if (ad != null) {
                (fragment.lifecycleScope).launch(Dispatchers.Main) {
                    // Launched on Main in the sheet's lifecycleScope, which is cancelled when the
                    // sheet's lifecycle is destroyed.
                    nativeAdCoroutine(fragment, ad)
                }

            } else {
                // With no ad, the center icon is shown in place of the left icon.
                val binding = fragment.binding_sheet
                binding?.centerIcon?.visibility = View.VISIBLE
                binding?.leftIcon?.visibility = View.GONE
            }
        }
    }
}
