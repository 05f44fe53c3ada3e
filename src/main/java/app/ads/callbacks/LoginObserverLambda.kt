/*
 * Runs one of four browser-screen actions chosen by mode and casts its argument to a Boolean or an
 * Activity. Mode 1 requests media permissions and passes a mode 0 instance as the result callback.
 * Mode 0 then either opens the download sheet for group posts or shows the loading dialog and asks
 * the view model to parse postLink. Mode 2 hides the ad container, and any other mode logs out
 * when given true.
 */
package app.ads.callbacks

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import ads.common.DialogActionLambda
import ads.common.FacebookUtils
import kotlin.jvm.internal.Lambda
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.enums.FacebookVideoType

// Callback shared by BrowserFragment; mode selects the action.
class LoginObserverLambda(
    val owner: BrowserFragment,
    val mode: Int
) : Lambda<Unit>(1), (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                // A non-null Boolean is required here; a null argument throws at the cast.
                if (p1 as Boolean) {
                    owner.viewModel.permissionGranted.postValue(true)
                    owner.isActive = false
                    if (FacebookUtils.getFacebookVideoType(owner.postLink) == FacebookVideoType.Group) {
                        owner.showDownloadSheet(owner.lastUrl)
                    } else {
                        // Made non-cancelable before it is shown, so a back press cannot close it
                        // while the link is parsed.
                        owner.loadingDialog?.let {
                            it.setCancelable(false)
                            owner.isActive = false
                            it.show()
                        }
                        owner.viewModel.getParsedLinkFromBrowser(owner.postLink)
                    }
                }
            }
            1 -> {
                val activity = p1 as Activity
                FacebookUtils.requestMediaPermissions(
                    activity,
                    FacebookUtils.permissions,
                    LoginObserverLambda(owner, 0),
                    DialogActionLambda.noOpFlag
                )
            }
            2 -> {
                val it = p1 as Boolean?
                val adContainer: View? = owner.findCachedView<ConstraintLayout>(R.id.browse_ad_container)
                // The Boolean value is ignored, so every emission hides the container.
                adContainer?.visibility = View.GONE
            }
            else -> {
                val onLoggedOut = p1 as Boolean?
                if (onLoggedOut == true) {
                    Log.e("WebviewLoginLogout", "sharedViewmodel.logoutFromBottomSheet.observe")
                    owner.logout()
                }
            }
        }
    }
}
