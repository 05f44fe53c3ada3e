/*
 * Runs one of several DownloadFragment actions chosen by mode and casts its single argument to an
 * Activity, a Boolean or a nullable Boolean to suit that mode; an argument of the wrong type
 * throws. Modes chain into each other: mode 6 requests media permissions and passes a new mode 5
 * instance as the result callback, and mode 1 posts a ReloadRunnable that in turn runs mode 0.
 * Modes 8 and 0 share the native ad body: isRefreshing, network availability and premium status
 * decide whether the body is shown and updateNativeBanner called, or the body is hidden along with
 * the shimmer.
 */
package app.ads.callbacks

import android.app.Activity
import android.app.Dialog
import android.util.Log
import android.view.View
import android.view.Window
import ads.common.DialogActionLambda
import ads.common.FacebookUtils
import app.ads.callbacks.DownloadFragment.Companion.updateNativeBanner
import androidx.lifecycle.viewModelScope
import app.brasatro.ParseLinkStarter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Lambda
import video.downloader.save.video.social.media.R

// Callback shared by DownloadFragment; mode selects the action.
class DownloadFunctionLambda(
    val owner: DownloadFragment,
    val mode: Int
) : Lambda<Unit>(1), (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                // Reloads the banner only when a refresh is pending, the network is up and the
                // user is not premium. isRefreshing is cleared first, so a repeat call does
                // nothing until mode 8 sets it again.
                val activity = p1 as Activity
                if (owner.isRefreshing && FacebookUtils.isNetworkAvailable(activity) && !owner.billingViewModel.isPremium()) {
                    owner.isRefreshing = false
                    owner.binding?.adBody?.visibility = View.VISIBLE
                    owner.updateNativeBanner()
                }
            }
            1 -> {
                try {
                    // Deferred to the view's message queue; nothing is posted when there is no
                    // view, and any exception from posting is swallowed.
                    owner.view?.post(ReloadRunnable(owner, 2))
                } catch (e2: Exception) {
                }
            }
            2 -> {
                val it = p1 as Boolean?
                try {
                    // Null and false are treated alike; only true clears the input field and calls
                    // copyPostLink.
                    if (it == true) {
                        owner.binding?.adInput?.setText("")
                        owner.context?.let {
                            FacebookUtils.copyPostLink(it, "")
                        }
                    }
                    FacebookUtils.logTest("DownloadFragment downloadingStarted.observe")
                } catch (e2: Exception) {
                }
            }
            3 -> {
                val isShown = p1 as Boolean
                owner.isLoaded = isShown
                FacebookUtils.logTest("HomeNativeBannerExperiment isVideoDialogDisplayer $isShown")
                // Only the shown case pauses the countdown timer; a hidden dialog leaves the timer
                // as it is.
                if (isShown) {
                    owner.nativeAdPresenter.pauseCountDownTimer()
                }
            }
            4 -> {
                val it = p1 as Boolean?
                if (it == true) {
                    // Restarts the countdown only when remote settings ask for native refresh,
                    // strategy equals 2 and the user is not premium; in any other case nothing
                    // changes.
                    if (owner.nativeBannerRemote?.refresh?.nativeRefresh?.toRefresh == true) {
                        if (owner.nativeBannerRemote?.strategy == 2  && !owner.billingViewModel.isPremium()){
                            FacebookUtils.logTest("HomeNativeBannerExperiment sharedViewmodel.repository.isFromDownloadNative")
                            owner.downloadViewModel.adManager.isFromDownloadNative = false
                            owner.nativeAdPresenter.restartCountDownTimer(owner.resumeCallback)
                        }
                    }
                }
            }
            5 -> {
                val isGranted = p1 as Boolean
                if (isGranted) {
                    owner.homeViewModel.permissionGranted.value = true
                    // Returns without parsing when the binding is gone, even though
                    // permissionGranted has already been set to true.
                    val s = owner.binding ?: return
                    // The link is parsed only when the input text is non-empty, and the dialog is
                    // shown before parseLink is called.
                    s.adInput?.text?.toString()?.let { postValue ->
                        if (s.adInput?.text?.toString() != "") {
                            Log.e("AnalysingDialogCheck", "Showing from DownloadFrag; onPermissionGranted")
                            owner.dialog?.show()
                            val viewModel = owner.downloadViewModel
                            val link = s.adInput?.text.toString()
                            viewModel.parseLink(link)
                            owner.context?.let {
                                FacebookUtils.copyPostLink(
                                    it,
                                    ""
                                )
                            }
                        }
                    }
                }
            }
            6 -> {
                val activity = p1 as Activity
                // The permission result comes back through a new mode 5 instance, which parses the
                // typed link once access is granted.
                FacebookUtils.requestMediaPermissions(
                    activity,
                    FacebookUtils.permissions,
                    DownloadFunctionLambda(owner, 5),
                    DialogActionLambda.noOpFlag2
                )
            }
            7 -> {
                val activity = p1 as Activity
                owner.refreshCallback.invoke()
            }
            8 -> {
                val activity = p1 as Activity
                val s = owner.binding ?: return
                val isInternetAvailable = FacebookUtils.isNetworkAvailable(activity)
                val b = s.adBody


                // When offline or premium, isRefreshing is set so that a later mode 0 call can
                // reload once conditions allow, and the body is hidden.
                if (!isInternetAvailable || owner.billingViewModel.isPremium()) {
                    owner.isRefreshing = true
                    b?.visibility = View.GONE
                    owner.hideShimmer()
                }

                // Example: when the device is online, the user is not premium and isRefreshing is
                // false, the body is shown and the banner loads. In every other case the body is
                // hidden again, and that includes the case where the block above has just set
                // isRefreshing.
                if (owner.isRefreshing.not() && FacebookUtils.isNetworkAvailable(activity) && owner.billingViewModel.isPremium()
                        .not()
                ) {
                    b?.visibility = View.VISIBLE
                    owner.updateNativeBanner()
                } else {
                    b?.visibility = View.GONE
                    owner.hideShimmer()
                }
            }
            9 -> {
                val activity = p1 as Activity
                // Builds the untitled, non-cancelable link-checking dialog and stores it in
                // owner.dialog, which mode 5 later shows.
                owner.dialog = Dialog(activity)
                owner.dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                owner.dialog?.setCancelable(false)
                owner.dialog?.window?.setBackgroundDrawable(
                    owner.resources.getDrawable(
                        R.color.transparent
                    )
                )
                owner.dialog?.setContentView(R.layout.checking_url_dailog)
            }


            else -> {
                // Any mode other than 0 to 9 behaves like mode 7 and only invokes refreshCallback.
                val activity = p1 as Activity
                owner.refreshCallback.invoke()
            }
        }
    }
}
