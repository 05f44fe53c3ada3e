/*
 * Routes callbacks from the download bottom sheet's permission requests, ad loads and LiveData
 * observers to the given DownloadBottomSheet, with behaviour chosen by kind. invoke(Any?) casts
 * the incoming value and forwards it: kinds 0, 1, 6 and 8 go to invoke(Boolean), 3 to 5 to
 * onLiveDataChanged, and 7 or any other kind to onNativeAdLoaded. Kind 2 handles the permission
 * check itself. The typed methods switch on kind again, and their else branches serve kind 8 in
 * invoke(Boolean), kind 5 in onLiveDataChanged and every kind except 7 in onNativeAdLoaded.
 */
package app.browser

import ads.common.FacebookUtils
import android.app.Activity
import android.util.Log
import android.view.View
import com.google.android.gms.ads.nativead.NativeAd

internal class DownloadSheetCallback(private val fragment: DownloadBottomSheet, private val kind: Int) :
    kotlin.jvm.internal.Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(o: Any?) : Any? {

        when (kind) {
            // A value that is not a Boolean throws ClassCastException here, and the exception
            // propagates to the caller.
            0 -> invoke(o as Boolean)
            1 -> invoke(o as Boolean)

            // ------------------- Permission Logic -------------------
            2 -> {
                val activity = o as Activity
                Log.e("CHECK_DOWNLOAD", "Button Clicked")
                // With permissions held, the download check runs at once. Otherwise the request
                // gets kind 0, which runs the check when its Boolean is true, and kind 1, which
                // dismisses the sheet whatever value it receives.
                if (FacebookUtils.hasMediaPermissions(activity, true)) {
                    DownloadBottomSheet.checkDownloadButton(fragment)
                } else {
                    FacebookUtils.requestMediaPermissions(
                        activity,
                        FacebookUtils.permissions,
                        DownloadSheetCallback(fragment, 0),
                        DownloadSheetCallback(fragment, 1)
                    )
                }
            }

            3 -> onLiveDataChanged(o as Boolean)
            4 -> onLiveDataChanged(o as Boolean)
            5 -> onLiveDataChanged(o as Boolean)

            6 -> invoke(o as Boolean)
            7 -> onNativeAdLoaded(o as NativeAd)

            // ------------------- Banner Ad Logic -------------------
            8 -> invoke(o as Boolean)

            else -> onNativeAdLoaded(o as NativeAd)
        }
        return Unit
    }

    fun invoke(booleanValue: Boolean) {
        when (kind) {
            0 -> {
                if (booleanValue) DownloadBottomSheet.checkDownloadButton(fragment)
            }

            1 -> fragment.dismiss()
            6 -> {
                if (booleanValue) {
                    FacebookUtils.logTest("DownloadBottomSheet native ads isFailded")
                    // An adSequence of 0 retries with loadNativeAd(false); any other value, or a
                    // null nativeBannerRemote, hides both ad cards.
                    if (fragment.nativeBannerRemote?.adSequence == 0) {
                        FacebookUtils.logTest("DownloadBottomSheet native ads isFailded loadBannerAd")
                        fragment.loadNativeAd(false)
                    } else {
                        FacebookUtils.logTest("DownloadBottomSheet native ads isFailded not loadBannerAd")
                        fragment.binding_sheet?.let {
                            it.bottomCard.visibility = View.GONE
                            it.topCard.visibility = View.GONE
                        }
                    }
                }
            }

            else -> {
                if (booleanValue) {
                    FacebookUtils.logTest("DownloadBottomSheet Request Sent: for bottom sheet banner ads ")
                    // Only adSequence 0 triggers a load; a false value or any other sequence does
                    // nothing.
                    if (fragment.nativeBannerRemote?.adSequence == 0) {
                        fragment.loadNativeAd(false)
                    }
                }
            }
        }
    }

    fun onNativeAdLoaded(nativeAd: NativeAd) {

        when (kind) {
            7 -> {
                // Kind 7 shows the ad even when binding_sheet is null, while the else branch shows
                // it only inside the non-null binding block.
                fragment.binding_sheet?.let {
                    it.shimmerMiddle?.stopShimmer()
                    it.topCard?.visibility = View.GONE
                }
                DownloadBottomSheet.showNativeAd(nativeAd, fragment)
            }

            else -> {
                fragment.binding_sheet?.let {
                    it.shimmerMiddle?.stopShimmer()
                    it.topCard?.visibility = View.GONE
                    DownloadBottomSheet.showNativeAd(nativeAd, fragment)
                }
            }
        }
    }

    fun onLiveDataChanged(booleanValue: Boolean) {

        when(kind) {
            3 -> {
                if (booleanValue) {
                    DownloadBottomSheet.DEFAULT_INT
                    // A reset clears the loading views, shows topCard again and reloads the native
                    // ad.
                    fragment.resetLoadingViews()
                    fragment.binding_sheet?.topCard?.visibility = View.VISIBLE
                    fragment.loadNativeAd(false)
                }
            }

            4 -> {
                if (booleanValue) {
                    DownloadBottomSheet.DEFAULT_INT
                    // dismissEvent is set back to false before dismissing, so later observers do
                    // not see a true value.
                    fragment.getDownloadViewModel().dismissEvent.value = false
                    fragment.dismiss()
                }
            }

            else -> {
                if (booleanValue) {
                    DownloadBottomSheet.DEFAULT_INT
                    // This branch only sets the flag back to false; no views change.
                    fragment.getDownloadViewModel().resetEvent.value = false
                }
            }
        }
    }
}
