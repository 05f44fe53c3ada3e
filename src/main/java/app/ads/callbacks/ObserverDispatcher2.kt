package app.ads.callbacks

import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import ads.common.FacebookUtils
import app.actions.ActionCallback

import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.utils.ads.RemoteAdDetails

class ObserverDispatcher2(
    val owner: DownloadListFragment,
    val type: Int
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (type) {
            0 -> { // notifyAdapterFromService
                val isComplete = value as Boolean
                if (isComplete) {
                    Log.e("DownloadListFragment", "notifyAdapterFromService")
                    owner.adapter?.notifyDataSetChanged()
                    owner.sharedViewModel.adapterUpdateEvent.value = false
                }
            }
            1 -> { // notifyDashboardFragment
                val isComplete = value as Boolean
                if (isComplete) {
                    try {
                        if (owner.dashboardFragment?.getCurrentPageIndex() == 1) {
                            owner.dashboardFragment?.hideDownloadsBadge()
                        }
                    } catch (_: Exception) {
                    }
                    owner.sharedViewModel.dashboardUpdateEvent.value = false
                }
            }
            2 -> { // DismissBottomSheet
                val dismissTemp = value as Boolean?
                if (dismissTemp == true) {
                    try {
                        val bot = owner.bottomSheet
                        if (bot?.isAdded == true) {
                            Log.e("DownloadListFragment", "showBottomSheet dismiss")
                            bot.dismiss()
                            owner.sharedViewModel.dismissBottomSheetEvent.value = false
                        }
                    } catch (_: Exception) {
                    }
                }
            }
            3 -> { // hide ads banner
                owner.findCachedViewById(R.id.downloadlist_ad_container)
                    ?.visibility = View.GONE
            }
            else -> { // post remote ad details
                val details = value as RemoteAdDetails?
                // The browser sheet clears adLoaded (null) when it closes; that posts nothing.
                if (details != null) owner.view?.post { FacebookUtils.runIfFragmentActive(owner, ActionCallback(16, details, owner)) }
            }
        }
    }
}
