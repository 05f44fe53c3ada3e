/*
 * Routes LiveData emissions to one of four handlers chosen by caseIndex, and each handler casts
 * primary and secondary to the objects it needs. Case 0 takes parsed VideoInfo for the browser tab
 * and either reports a timeout or opens the download bottom sheet. Case 1 refreshes the download
 * list when its size grows, and case 2 fills a native ad layout from remote ad details. Any other
 * index reacts to connectivity changes on the download list screen. Wrong primary, secondary or
 * value types for the chosen case throw at the casts.
 */
package app.ads.callbacks

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import ads.common.AppConstants
import ads.common.FacebookUtils
import ads.loader.NativeAdHolder
import app.binding.NativeAdBinding
import app.browser.DownloadBottomSheet
import video.downloader.save.video.social.media.models.entities.VideoInfo
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.enums.AdPlacement
import video.downloader.save.video.social.media.utils.ads.RemoteAdDetails
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

// Observer shared by several screens; caseIndex selects which handler runs.
class ObserverDispatcher(val caseIndex: Int, val primary: Any, val secondary: Any?) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (caseIndex) {
            0 -> {
                // primary must be the BrowserFragment and secondary its hosting fragment or null;
                // a null VideoInfo does nothing.
                val browserFragment = primary as BrowserFragment
                val fragment = secondary as Fragment?
                val videoInfo = value as VideoInfo?
                when {
                    videoInfo != null -> {
                        // The match is case-sensitive because ignoreCase is false. A timeout
                        // launches DismissDialogCoroutine on the main scope and, when the fragment
                        // still has an activity, shows a cancelable alert.
                        if (videoInfo.url.equals("Timedout", false)) {
                            MainScope().launch { DismissDialogCoroutine(this, browserFragment).run() }
                            val activity = browserFragment.activity
                            if (activity != null) {
                                val builder = AlertDialog.Builder(activity)
                                builder.setMessage("Request Timeout! Please try again.")
                                builder.setCancelable(true)
                                builder.setPositiveButton("Ok", OkClickListener(0))
                                builder.create().show()
                            }
                        } else {
                            when {
                                fragment is DashboardFragment -> {
                                    val pageIndex = fragment.getCurrentPageIndex()
                                    // Only the browser tab (dashboard page index 3) is handled. Any
                                    // other page, or a fragment that is not a DashboardFragment,
                                    // drops the result.
                                    if (pageIndex != null && pageIndex == 3) {
                                        Log.e("showInstructionDialog", "observer ${videoInfo}")
                                        // The reported url is replaced with the browser's lastUrl,
                                        // so the check below treats the item as empty only when
                                        // lastUrl and mediaUrl are both null.
                                        videoInfo.url = browserFragment.lastUrl
                                        if (videoInfo.mediaUrl != null && videoInfo.mediaUrl == "") Unit
                                        when {
                                            // Both dismiss calls target the same loading dialog,
                                            // and isActive keeps its value on either branch.
                                            videoInfo.url == null && videoInfo.mediaUrl == null -> {
                                                val dialog = browserFragment.loadingDialog
                                                dialog?.dismiss()
                                                when {
                                                    browserFragment.isActive -> {
                                                        val activeDialog = browserFragment.loadingDialog
                                                        activeDialog?.dismiss()
                                                    }
                                                    else -> browserFragment.isActive = false
                                                }
                                                Unit
                                            }
                                            else -> {
                                                browserFragment.isActive = false
                                                MainScope().launch { DismissDialogCoroutine(this, browserFragment).run() }
                                                // Stored as a decimal string of epoch milliseconds.
                                                videoInfo.timestamp = System.currentTimeMillis().toString()
                                                // Guards against a second sheet: the fragment's
                                                // isDialogShown and the view model's
                                                // downloadSheetShown must both be unset.
                                                // downloadSheetShown is posted true before the sheet
                                                // opens, so later emissions skip this branch.
                                                if (!browserFragment.isDialogShown && browserFragment.viewModel.downloadSheetShown.value != true) {
                                                    browserFragment.viewModel.downloadSheetShown.postValue(true)
                                                    browserFragment.viewModel.downloadSheetData.postValue(null)
                                                    val bottomSheet = DownloadBottomSheet.newInstance()
                                                    bottomSheet.listener = browserFragment
                                                    bottomSheet.setCancelable(false)
                                                    // The chosen item is stored in the view model before
                                                    // showing, and the sheet opens only when the context
                                                    // is a MainActivity.
                                                    browserFragment.viewModel.selectedVideoInfo = videoInfo
                                                    (browserFragment.context as? MainActivity)?.run { bottomSheet.show(this.supportFragmentManager, "ActionBottomDialog") }

                                                }
                                                // Runs whether or not a sheet was opened.
                                                browserFragment.mAdsViewModel.fallbackResult.postValue(null)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            1 -> {
                // primary is a counter that holds the last list size seen and is shared with the
                // caller; secondary is the download screen.
                val listCount = primary as Ref.IntRef
                val downloadFragment = secondary as DownloadFragment
                val list = value as List<*>
                Log.e(
                    "DownloadListFragment",
                    "getLiveDownloadedList observer called size ${list.size}: "
                )
                // A count of 0 always reloads; otherwise the list reloads only when it grew.
                // Example: with a counter of 3, a list of 5 sets the counter to 5 and reloads,
                // while a list of 3 or 2 changes nothing. The 0 branch leaves the counter as it
                // is.
                when(listCount.element){
                    0 -> {
                        // The adapter gets the rows from getDownloads(), not the emitted list,
                        // which only supplies its size.
                        val downloads = downloadFragment.downloadViewModel.adManager.downloadDao.getDownloads()
                        downloads?.run {
                            try {
                                // The update is posted to the view, and exceptions from posting
                                // are swallowed.
                                downloadFragment.view?.post {
                                    if (downloadFragment.multiSelectManager.isMultiSelect || downloadFragment.isRefreshing) {
                                        // User is multi-selecting or refreshing, ignore the changes
                                        return@post
                                    }
                                    downloadFragment.adapter?.setData(this)
                                    downloadFragment.checkEmptyStateRefactor(this)
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                    else -> {
                        when {
                            listCount.element < list.size -> {
                                listCount.element = list.size
                                val downloads = downloadFragment.downloadViewModel.adManager.downloadDao.getDownloads()
                                downloads?.run {
                                    try {
                                        downloadFragment.view?.post {
                                            if (downloadFragment.multiSelectManager.isMultiSelect || downloadFragment.isRefreshing) {
                                                // User is multi-selecting or refreshing, ignore the changes
                                                return@post
                                            }
                                            downloadFragment.adapter?.setData(this)
                                            downloadFragment.checkEmptyStateRefactor(this)
                                        }
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                        }
                    }
                }

            }
            2 -> {
                // primary is the download screen, secondary the ad layout binding and value the
                // remote ad settings; null settings do nothing.
                val downloadFragment = primary as DownloadFragment
                val adBinding = secondary as NativeAdBinding
                val details = value as RemoteAdDetails?
                if (details != null) {
                    // Only shown ads with a priority from 0 to 3 proceed; any other priority, or a
                    // null or false show, leaves the layout untouched.
                    if (details.show == true && when (details.priority) {
                            0, 2, 3, 1 -> true
                            else -> false
                        }
                    ) {

                        downloadFragment.showShimmer()
                            // With a count of zero, the paste layout is updated and then either
                            // handlePriority loads an ad when none is cached or the cached
                            // AppConstants.nativeAd is populated directly. A non-zero count defers
                            // to HomeInputAction mode 1 while the fragment is active.
                            when (AppConstants.nativeAdCount) {
                                0 -> {
                                    downloadFragment.updatePasteLayoutVisibility()
                                    when (AppConstants.nativeAd) {
                                        null -> {
                                            // The !! on the ad unit string throws when the
                                            // fragment has no context.
                                            NativeAdHolder(
                                                adBinding.clAdLayoutMain,
                                                downloadFragment.context?.getString(R.string.admob_home_native)!!,
                                                AdPlacement.Home_Native,
                                                downloadFragment
                                            ).handlePriority(
                                                details.priority,
                                                AppConstants.versionTwo,
                                                downloadFragment.context?.getString(R.string.admob_home_native)
                                                    .toString()
                                            )
                                        }
                                        else -> {
                                            NativeAdHolder(
                                                adBinding.clAdLayoutMain,
                                                downloadFragment.context?.getString(R.string.admob_home_native)!!,
                                                AdPlacement.Home_Native,
                                                downloadFragment
                                            ).populateNativeAd(AppConstants.nativeAd!!)
                                        }
                                    }

                                }
                                else -> {
                                    FacebookUtils.runIfFragmentActive(downloadFragment, HomeInputAction(adBinding, downloadFragment, 1))
                                }
                            }
                    }
                }
            }
            else -> {
                // primary is the activity and secondary the download list screen; the emitted
                // Boolean is not read, and the network is checked directly.
                val activity = primary as Activity
                val listFragment = secondary as DownloadListFragment
                val connected = value as Boolean?
                if (FacebookUtils.isNetworkAvailable(activity)) {
                    // isAdLoaded is reset before handleAds runs; the container cast throws when
                    // the cached view is missing or is not a ConstraintLayout.
                    listFragment.isAdLoaded = false
                    (listFragment.findCachedViewById(R.id.downloadlist_ad_container) as ConstraintLayout).visibility =
                        View.VISIBLE
                    listFragment.handleAds()
                } else {
                    listFragment.hideAdViews()
                    FacebookUtils.logTest("DownloadListFragment onInternetConnected")
                }
            }
        }
    }
}
