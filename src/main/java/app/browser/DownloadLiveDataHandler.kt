package app.browser

import android.app.Activity
import android.util.Log
import android.view.View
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
import app.browser.UrlDetailLoader
import app.browser.LoadAndUpdateCoroutine
import app.model.ResolutionItem
import app.text.StringUtils

/**
 * Kind 0 takes an Activity, kind 1 a nullable NativeAd, and any other kind an ArrayList of
 * resolutions. The secondary constructor uses kind 2.
 */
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
                // When online, hide the status, show the loading animation, then refetch
                // resolutions.
                if (FacebookUtils.isNetworkAvailable(activity)) {
                    views.let {
                        it.tvStatus?.visibility = View.GONE
                        it.tvStatus?.text = fragment.getString(R.string.text_click_no_more_res)
                        it.ivStatus?.visibility = View.GONE
                        it.loadingView?.visibility = View.VISIBLE
                        it.lottieLoading?.f()
                    }
                    DownloadBottomSheet.DEFAULT_INT
                    fragment.fetchResolutions2()
                } else {
                    activity.applicationContext
                    activity.getString(R.string.text_internet_issue)
                }
            }

            1 -> {

                val nativeAd = o as NativeAd?
                if(nativeAd != null){
                    views.shimmerMiddle?.d()
                    views.topCard?.visibility = View.GONE
                    DownloadBottomSheet.showNativeAd(nativeAd,fragment)
                }else {
                    FacebookUtils.logTest("DownloadBottomSheet handleLiveData else")
                }
            }

            else -> {

                val fetchedResolutions = o as ArrayList<*>

                // Any exception in this branch is discarded. That includes a ClassCastException
                // from an entry that is not a ResolutionItem.
                try {

                    Log.e("handleLiveData", "fetchedResolutions: called  " + fetchedResolutions.size + " " + fragment.videoInfo?.videoUrl)
                    if (fetchedResolutions.size > 0) {
                        // The detail loader starts only when both videoUrl and altVideoUrl are
                        // null or empty. A null videoInfo also counts as empty.
                        if (fragment.videoInfo?.videoUrl.isNullOrEmpty()) {
                            if (fragment.videoInfo?.altVideoUrl.isNullOrEmpty()) {
                                fragment.lifecycleScope.launch(Dispatchers.IO + fragment.exceptionHandler) { UrlDetailLoader(fragment, fetchedResolutions, views) }
                                // Only the first entry is used as the direct and fallback link,
                                // and only when it is "SD" or the hasText check passes.
                                if ((fetchedResolutions[0] as ResolutionItem).quality == "SD" || StringUtils.hasText(AppConstants.selectedLanguage, "/reel", false)) {
                                    fragment.videoInfo?.videoUrl = (fetchedResolutions[0] as ResolutionItem).url
                                    fragment.fallbackLink = (fetchedResolutions[0] as ResolutionItem).url
                                }
                            }
                        }
                        views.loadingView?.visibility = View.INVISIBLE
                        views.lottieLoading?.c()
                        views.tvStatus?.visibility = View.GONE
                        fragment.lifecycleScope.launch(Dispatchers.IO + fragment.exceptionHandler) { LoadAndUpdateCoroutine(fetchedResolutions, fragment = fragment) }
                    } else {
                        Log.e("handleLiveData", "fetchedResolutions: allResolutions " + fragment.resolutions.size)
                        // An empty result falls back to resolutions already held. If there are
                        // none, show the error, dismiss, and post noResolutionEvent true.
                        if (fragment.resolutions.size  > 0) {
                            fragment.lifecycleScope.launch(Dispatchers.IO + fragment.exceptionHandler) { LoadAndUpdateCoroutine(fragment = fragment) }
                        } else {
                            Log.e("handleLiveData", "fetchedResolutions: dismiss")
                            FacebookUtils.runIfFragmentActive(
                                fragment, DialogActionLambda.errVideoAlt
                            )
                            fragment.dismiss()
                            fragment.downloadViewModel.noResolutionEvent.i(true)
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
        return Unit
    }
}
