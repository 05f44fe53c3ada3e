/*
 * Dispatches on an integer code to one of several UI callbacks, recasting the three captured
 * constructor values for each code, so a value of the wrong type throws ClassCastException.
 * Through invoke, code 3 takes a VideoInfo result in a browser sheet and opens either the
 * private-video dialog or the download sheet, and code 5 takes a clicked view in a download
 * fragment. Other codes go to onActivity, which binds a native ad into a bottom-sheet container
 * (4), a settings language screen (6) or the language screen (any other code).
 */
package app.callbacks

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.binding.NativeAdBinding
import app.browser.BrowserBottomSheet
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.nativead.NativeAd
import app.ads.callbacks.HomeInputAction
import ads.common.DialogActionLambda
import ads.common.FacebookUtils
import ads.common.AppConstants
import app.ads.callbacks.DownloadFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.models.entities.VideoInfo
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.fragments.home.InsideSettingLanguageFragment
import video.downloader.save.video.social.media.view.fragments.language.LanguageFragment

// Runs one of several callbacks, selected by [action], on the captured values.
class CallbackAction(val action: Int, val activityAbc: Any?, val adAbc: Any?, val payload: Any?) : Function1<Any?, Unit> {

    /**
     * payload is always a NativeAd; for code 4 activityAbc is the Activity and adAbc the
     * container, while the other branches hold the fragment first and the Activity second.
     */
    fun onActivity(fragmentActivity: Activity) {
        when(action)
        {
            4->{
                val activity = this.activityAbc as Activity
                val mNative_AD_Container = adAbc as FrameLayout
                val nativeAd = payload as NativeAd
                FacebookUtils.showNativeAd(
                    activity,mNative_AD_Container, nativeAd,R.layout.native_ad_bottom_sheet, false
                )
            }
            6->{
                val fragment = this.activityAbc as InsideSettingLanguageFragment
                // Returns without showing the ad when the container view is not found; the card
                // and shimmer lookups may also be null and are then skipped.
                val mNative_AD_Container = fragment.findCachedView(R.id.language_mNative_AD_Container) as FrameLayout? ?: return
                val activity = this.adAbc  as Activity
                val nativeAd = payload as NativeAd
                val language_nav_ad = fragment.findCachedView(R.id.language_nav_ad) as CardView?
                mNative_AD_Container.apply {
                    // Card and container are made visible and the shimmer placeholder is hidden
                    // before the ad is bound.
                    language_nav_ad?.visibility = View.VISIBLE
                    visibility = View.VISIBLE
                    (fragment.findCachedView(R.id.ad_shimmer) as ShimmerFrameLayout?)?.visibility = View.GONE
                        FacebookUtils.showNativeAd(
                            activity, mNative_AD_Container, nativeAd, R.layout.native_ad_language_view,
                            true
                        )
                    // Scrolls only when indexA exceeds 6: 10 scrolls to position 10, while 6
                    // leaves the list as it is.
                    if (fragment.indexA>6)
                        (fragment.findCachedView(R.id.rv_languages) as RecyclerView?)?.scrollToPosition(fragment.indexA)
                }
            }

            else->{
                val fragment = this.activityAbc as LanguageFragment
                // With no binding nothing is shown.
                val binding = fragment.binding ?: return
                val activity = this.adAbc  as Activity
                val nativeAd = payload as NativeAd
                val mNative_AD_Container = binding.adContainer as FrameLayout? ?: return
                mNative_AD_Container.apply {
                    (binding.adCard as CardView?)?.visibility = View.VISIBLE
                    visibility = View.VISIBLE
                    (binding.adShimmer as ShimmerFrameLayout?)?.visibility = View.GONE
                        FacebookUtils.showNativeAd(
                          activity, mNative_AD_Container, nativeAd, R.layout.native_ad_language_view,
                            true
                        )
                    // Same threshold as the code 6 branch: selectedPosition 7 scrolls, 6 does not.
                    val position = fragment.selectedPosition
                    if (position>6)
                    (binding.languageList as RecyclerView?)?.scrollToPosition(position)
                }
            }
        }
    }

    /**
     * Codes 3 and 5 are UI callbacks. Every other code, including 4 and 6, passes the value to
     * onActivity as its Activity.
     */
    override fun invoke(value: Any?) {
        when(action)
        {
            3->{
                val videoInfo = value as VideoInfo
                val fragmentA = this.activityAbc as BrowserBottomSheet

                // The loading dialog is dismissed first, whichever dialog follows.
                fragmentA.dismissLoadingDialog()

                // Falls back to the private-video dialog only when both URL fields are null and the
                // current page URL lacks "reel". Otherwise the download dialog opens.
                if (
                    videoInfo.hdUrl==null && videoInfo.url==null
                    &&!AppConstants.currentUrl.contains("reel")
                ) {
                    val context = payload as Context
                    (adAbc as CoroutineScope).launch(Dispatchers.Main) {
                        // Launched on Dispatchers.Main in the scope held in adAbc, so the dialog
                        // is shown on the main thread.
                        fragmentA.showPrivateVideoDialog()
                    }
                } else {
                    // An empty playableUrl keeps videoInfo.url; any other value replaces it, even
                    // when url was already set.
                    if(fragmentA.playableUrl.equals(""))
                        Unit
                    else {
                        videoInfo.url = fragmentA.playableUrl
                    }
                    Log.e("BrowserSheetTest","Opening downloadDialogBottomSheet")
                    // Stamped with the current epoch milliseconds as a string each time the
                    // download sheet is opened.
                    videoInfo.timestamp = System.currentTimeMillis().toString()
                    // Stored before postValue, which delivers later on the main thread, so
                    // observers of downloadSheetShown read this videoInfo.
                    fragmentA.viewModel.selectedVideoInfo = videoInfo
                    fragmentA.viewModel.downloadSheetShown.postValue(true)

                    FacebookUtils.runIfFragmentActive(fragmentA, DialogActionLambda.showBottomDialogAlt2)
                }
            }
            5->{
                val view = value as View
                val fragmentA = this.activityAbc as DownloadFragment

                // The ad flow runs only when the download state is ready; otherwise the activity
                // action runs instead.
                if (fragmentA.downloadViewModel.state.isReady) {
                    fragmentA.isFirstRun = true
                    FacebookUtils.hideKeyboard(view)
                    val anchor = adAbc as View
                    val nativeAdBinding = payload as NativeAdBinding
                    // post defers the action until the anchor's message queue runs it, after the
                    // keyboard hide request, and the fragment check happens at that later time.
                    anchor.post { FacebookUtils.runIfFragmentActive(fragmentA, HomeInputAction(fragmentA, nativeAdBinding, 2)) }

                }
                else
                FacebookUtils.runIfFragmentActive(fragmentA, DialogActionLambda.activityAction)
            }
            else-> onActivity(value as Activity)
        }
    }
}
