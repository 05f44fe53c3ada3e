/*
 * Handles DownloadFragment events, chosen by kind. Kind 0 is a button click that calls
 * proceedWithFab once and then ignores clicks while isPaused stays true; kind 3 receiving false
 * clears isPaused and isProcessing, which lets the next click through. Kinds 1 and 2 react to true
 * by clicking imageView and marking the sheet dismissed, and every other kind reloads the
 * AppConstants home URL in reelsWebView.
 */
package app.browser

import ads.common.AppConstants
import ads.common.FacebookUtils.loadUrlWithCookies
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import video.downloader.save.video.social.media.R

class ObserverCallback(
    val owner: DownloadFragment,
    val kind: Int
) : (Any?) -> Any {
    override fun invoke(p: Any?): Any {
        when (kind) {
            0 -> {
                p as View
                if(!owner.isPaused){
                    Log.e("CHECK_DOWNLOAD", "Float Button Clicked")

                    owner.isPaused = true
                    owner.proceedWithFab()
                }

            }
            1 -> handleToggle(p as Boolean?)
            2 -> {
                val it = p as Boolean
                if(it){
                    Log.e("CHECK_BP_SCENARIO", "True Use Case")
                    (owner.findCachedView(R.id.imageView) as ImageView?)?.performClick()
                    owner.viewModel.sheetDismissed.value = true
                    // AppConstants.callback is shared and may be null, in which case only the view
                    // model is updated.
                    AppConstants.callback?.invoke(false)

                }else if(!it){
                    Log.e("CHECK_BP_SCENARIO", "False Use Case")

                }
            }
            3 -> handleToggle(p as Boolean?)
            else -> handleToggle(p as Boolean?)
        }
        return Unit
    }

    /**
     * Every branch unboxes p with !!, so a null value throws NullPointerException.
     */
    fun handleToggle(p: Boolean?) {
        when (kind) {
            1 -> if (p!!) {
                (owner.findCachedView(R.id.imageView) as ImageView?)?.performClick()
                owner.viewModel.apply {
                    sheetVisible.value = false
                    sheetDismissed.value = true
                }
            }
            3 -> {
                val login = p!!
                if (!login) {
                    owner.isProcessing = false
                    owner.isPaused = false
                }
            }
            else -> if (p!!) {
                Log.e("WebviewLoginLogout", "sharedViewmodel.logoutFromMenu.observe")

                owner.tinyDb.putBoolean("IsLoggedInFromBottomSheet", false)
                (owner.findCachedView(video.downloader.save.video.social.media.R.id.llHeader) as LinearLayout?)?.setVisibility(0)
                (owner.findCachedView(video.downloader.save.video.social.media.R.id.reel_loading) as ConstraintLayout?)?.setVisibility(8)
                (owner.findCachedView(video.downloader.save.video.social.media.R.id.reelsWebView) as WebView?)?.loadUrlWithCookies(AppConstants.facebookHomeUrl, "Mozilla/5.0 (Linux; Android 6.0.1; SM-J500M Build/MMB29M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Mobile Safari/537.36 Instagram 37.0.0.21.97 Android (23/6.0.1; 640dpi; 1440x2560; samsung; en-US; SM-N910F; trlte; qcom; pt_PT; 98288242)")
                owner.viewModel.logoutEvent.value = false
            }
        }
    }
}
