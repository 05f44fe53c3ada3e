/*
 * Handles callbacks for the download list screen, with the constructor's kind code choosing the
 * action. Code 0 sets up the banner ad area for an activity, code 1 applies a file rename to the
 * matching list row and stores it, and any other code opens the fragment's action bottom sheet.
 * The rename path reads the adapter's current snapshot, changes the matching item in place and
 * saves it through the shared view model's DAO. It then clears the rename LiveData.
 */
package app.ads.callbacks

import android.app.Activity
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import ads.common.FacebookUtils
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.entities.RenamedVideoDetail
import video.downloader.save.video.social.media.view.activities.MainActivity

class DownloadListCallback(private val fragment: DownloadListFragment, private val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            // p1 must be an Activity here; any other type fails the cast.
            0 -> gatherScatter(p1 as Activity)
            1 -> {
                val renamedVideoDetail = p1 as RenamedVideoDetail?
                if (renamedVideoDetail != null) {
                    FacebookUtils.logTest("DownloadListFragment renamedVideoDetail.observe not null")
                    try {
                        val adp = fragment.adapter
                        val viewModel = fragment.sharedViewModel
                        // An empty snapshot is skipped. A row matches only when both the old name
                        // and the old path equal its values: of two rows named "a" with different
                        // paths, only the one at oldPath changes.
                        if (adp!= null && adp.snapshot().size > 0)
                            adp.snapshot().forEach {
                                // A null entry or name is skipped
                                if (it != null && it.filename != null && it.filename == renamedVideoDetail.oldName) {
                                    if (it.fileLink != null && it.fileLink == renamedVideoDetail.oldPath) {
                                        it.filename = renamedVideoDetail.newName
                                        it.fileLink = renamedVideoDetail.newPath
                                        viewModel.downloadDao.updateItem(it)
                                        // The row's item was changed in place, so the paged list
                                        // sees no change; the rows are bound again.
                                        adp.notifyDataSetChanged()

                                        // The LiveData is cleared after the first match, so the
                                        // observer's next delivery takes the null branch; the loop
                                        // still compares later rows against the local copy.
                                        viewModel.renamedVideoLiveData.value = null
                                    }
                                }
                            }
                    } catch (e: Exception) {
                        // Errors from the DAO or the adapter are logged, and the rest of the loop
                        // is abandoned.
                        Log.e("DownloadListFragment", "renamedVideoDetail update failed", e)
                    }
                }else{
                    FacebookUtils.logTest("DownloadListFragment renamedVideoDetail.observe else")
                }
            }

            else -> {
                (fragment.activity as? MainActivity)?.supportFragmentManager?.let { fm ->
                    Log.e("DownloadListFragment", "showBottomSheet 2")
                    // Nothing is shown when the activity is not a MainActivity or bottomSheet is
                    // null.
                    fragment.bottomSheet?.show(fm, "ActionBottomDialog")
                }
            }
        }
    }

    /**
     * Shows or hides the banner container based on billingViewModel.isAvailable(); when that
     * returns true, the ad views are hidden and nothing else runs.
     */
    private fun gatherScatter(activity: Activity) {
        if (!fragment.billingViewModel.isAvailable()) {
            val bannerLayout = fragment.findCachedViewById(R.id.downloadlist_ad_container) as ConstraintLayout?
            bannerLayout?.isVisible = true
            // Without network, the fragment is marked as ad-loaded, which makes the next check
            // skip handleAds.
            if (!FacebookUtils.isNetworkAvailable(activity)) {
                FacebookUtils.logTest("DownloadListFragment !mCon.isNetworkAvailable()")
                fragment.isAdLoaded = true
                fragment.hideAdViews()
            }
            // handleAds runs only when no ad is marked loaded and the network check passes a
            // second time.
            if (!fragment.isAdLoaded) {
                if (FacebookUtils.isNetworkAvailable(activity)) {
                    FacebookUtils.logTest("DownloadListFragment !startedWithoutNet && mCon.isNetworkAvailable()")
                    (fragment.findCachedViewById(R.id.downloadlist_ad_container) as ConstraintLayout).isVisible = true
                    fragment.handleAds()
                }
            }
            // An ObserverDispatcher with code 3 is tied to the view lifecycle, so later changes in
            // internet availability reach it while the view exists.
            fragment.sharedViewModel.internetAvailable.observe(fragment.viewLifecycleOwner, ObserverDispatcher(3, activity, fragment))
        } else
            fragment.hideAdViews()
    }
}
