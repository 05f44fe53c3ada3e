package app.browser

import android.app.Activity
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.nativead.NativeAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.callbacks.CallbackAction
import ads.common.FacebookUtils

/**
 * The primary constructor gives mode 1. The secondary constructor (fragment first, non-null ad)
 * gives mode 0.
 */
class NativeAdShowLambda(private val ad: NativeAd?, private val fragment: ActionBottomDialog) : Function1<Activity, Unit> {
    private var mode = 1

    constructor(fragment: ActionBottomDialog, ad: NativeAd) : this(ad, fragment) {
        this.mode = 0
    }

    override fun invoke(activity: Activity) {
        showNativeAd(activity)
    }

    private fun showNativeAd(activity: Activity) {
        when (mode) {
            0 -> {
                // The flag is set before the binding check, so it is true even when the binding or
                // frameRoot is null and nothing is shown.
                fragment.downloadViewModel.state.nativeAdShown = true
                val fragmentBinding = fragment.binding
                val binding = fragmentBinding
                if (binding != null) {
                    val frameRoot = binding.frameRoot
                    frameRoot?.let {
                        binding.bottomCard?.visibility = View.VISIBLE
                        binding.dividerView?.visibility = View.GONE
                        binding.topCard?.visibility = View.GONE
                        it.visibility = View.VISIBLE
                        // Mode 0 assumes a non-null ad; ad!! throws otherwise.
                        ad!!.setOnPaidEventListener(androidx.core.app.f_2(fragment, 23));
                        FacebookUtils.runIfFragmentActive(
                            fragment,
                            CallbackAction(4, activity, frameRoot, ad)
                        )
                    }
                }
            }
            else -> if (ad != null) {
                (fragment.lifecycleScope).launch(
                    context = Dispatchers.Main,
                    block = NativeAdCoroutine(
                        fragment,
                        ad,
                        null
                    )
                )

            } else {
                // With no ad in mode 1, the center icon is shown in place of the left icon.
                val binding = fragment.binding
                binding?.centerIcon?.visibility = View.VISIBLE
                binding?.leftIcon?.visibility = View.GONE
            }
        }
    }
}
