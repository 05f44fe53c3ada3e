/*
 * Handles values delivered to the download bottom sheet, with behaviour chosen by kind. Kind 0
 * receives an Activity and retries the resolution fetch when a network is available. Kind 1
 * receives a possibly null NativeAd and shows it, and any other kind receives the list of fetched
 * resolutions. The secondary constructor fixes kind to 2, so it always builds a resolutions
 * handler. Results reach DownloadBottomSheet through its fields, coroutines on its lifecycleScope
 * and its view model.
 */
package app.browser

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.nativead.NativeAd
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.R
import ads.common.AppConstants
import ads.common.DialogActionLambda
import ads.common.FacebookUtils
import app.binding.ShimmerListBinding
import app.browser.LoadAndUpdateCoroutine
import app.models.MediaLink

internal class DownloadLiveDataHandler(
    private val views: ShimmerListBinding,
    private val fragment: DownloadBottomSheet,
    private val kind: Int
) : kotlin.jvm.internal.Lambda<Any?>(1), (Any?) -> Any? {

    constructor(fragment: DownloadBottomSheet, views: ShimmerListBinding) : this(views, fragment, 2)

    override fun invoke(o: Any?) : Any? {

        when (kind) {

            0 -> {

                val activity = o as Activity
                // The loading section is shown and its animation started before fetchResolutions2,
                // so loading is visible while the fetch runs; without a network only a toast
                // appears and the views stay as they were.
                if (FacebookUtils.isNetworkAvailable(activity)) {
                    views.let {
                        it.subtitleLabel?.visibility = View.GONE
                        it.subtitleLabel?.text = fragment.getString(R.string.text_click_no_more_res)
                        it.rightIcon?.visibility = View.GONE
                        it.bottomSection?.visibility = View.VISIBLE
                        it.animationView?.playAnimation()
                    }
                    DownloadBottomSheet.DEFAULT_INT
                    fragment.fetchResolutions2()
                } else {
                    Toast.makeText(activity.applicationContext, activity.getString(R.string.text_internet_issue), Toast.LENGTH_SHORT).show()
                }
            }

            1 -> {

                val nativeAd = o as NativeAd?
                if(nativeAd != null){
                    views.shimmerMiddle?.stopShimmer()
                    views.topCard?.visibility = View.GONE
                    // Stopping the shimmer and hiding topCard first leaves the ad slot showing
                    // only the loaded ad.
                    DownloadBottomSheet.showNativeAd(nativeAd,fragment)
                }else {
                    // A null ad is only logged, so the shimmer keeps running.
                    FacebookUtils.logTest("DownloadBottomSheet handleLiveData else")
                }
            }

            else -> {

                val fetchedResolutions = o as ArrayList<*>

                // Any exception in this branch is discarded. That includes a ClassCastException
                // from an entry that is not a MediaLink.
                try {

                    Log.e("handleLiveData", "fetchedResolutions: called  " + fetchedResolutions.size + " " + fragment.videoInfo?.videoUrl)
                    if (fetchedResolutions.size > 0) {
                        // Only when neither videoUrl nor altVideoUrl is set does this launch
                        // loadUrlDetail. It adopts the first entry's url if that entry is SD or
                        // the selected language contains "/reel". Example: first entry quality
                        // "SD" with url u and both urls empty makes videoUrl and fallbackLink u;
                        // with quality "HD" and no "/reel" they stay empty.
                        if (fragment.videoInfo?.videoUrl.isNullOrEmpty()) {
                            if (fragment.videoInfo?.altVideoUrl.isNullOrEmpty()) {
                                fragment.lifecycleScope.launch(Dispatchers.IO + fragment.backgroundScope) { loadUrlDetail(this, fragment, fetchedResolutions as ArrayList<MediaLink>, views) }
                                if ((fetchedResolutions[0] as MediaLink).quality == "SD" || AppConstants.selectedLanguage.contains("/reel")) {
                                    fragment.videoInfo?.videoUrl = (fetchedResolutions[0] as MediaLink).url
                                    // A null url becomes an empty fallbackLink rather than null.
                                    fragment.fallbackLink = (fetchedResolutions[0] as MediaLink).url ?: ""
                                }
                            }
                        }
                        // Loading indicators are hidden for any non-empty list, whether or not a
                        // url was adopted.
                        views.bottomSection?.visibility = View.INVISIBLE
                        views.animationView?.cancelAnimation()
                        views.subtitleLabel?.visibility = View.GONE
                        // The coroutine context adds Dispatchers.IO to fragment.backgroundScope,
                        // and the coroutine is launched in the fragment's lifecycleScope.
                        fragment.lifecycleScope.launch(Dispatchers.IO + fragment.backgroundScope, block = LoadAndUpdateCoroutine(fetchedResolutions as ArrayList<MediaLink>, fragment))
                    } else {
                        Log.e("handleLiveData", "fetchedResolutions: allResolutions " + fragment.resolutionsList.size)
                        // An empty fetch still refreshes from resolutionsList when earlier results
                        // exist, passing null in place of a new list.
                        if (fragment.resolutionsList.size  > 0) {
                            fragment.lifecycleScope.launch(Dispatchers.IO + fragment.backgroundScope, block = LoadAndUpdateCoroutine(null, fragment))
                        } else {
                            Log.e("handleLiveData", "fetchedResolutions: dismiss")
                            // With no results at all, the error action runs if the fragment is
                            // active. The sheet is then dismissed and noResolutionEvent is set to
                            // true for observers of the view model.
                            FacebookUtils.runIfFragmentActive(
                                fragment, DialogActionLambda.errVideoAlt
                            )
                            fragment.dismiss()
                            fragment.getDownloadViewModel().noResolutionEvent.value = true
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
        // Every kind returns Unit, because the function type requires a value.
        return Unit
    }
}
