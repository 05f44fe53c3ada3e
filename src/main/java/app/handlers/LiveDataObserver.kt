/*
 * Routes each LiveData emission to one of three handlers chosen by kind, casting the target and
 * the emitted value to the types that branch expects. Kind 0 treats the value as a nullable
 * Boolean and, when it is true and media permission holds, asks the activity to load videos. Kind
 * 1 and the default branch treat it as a nullable VideoInfo. When an item has an sd or hd URL,
 * they stamp it with the current time, store it as the selected item and show a non-cancelable
 * DownloadBottomSheet whose listener is the target.
 */
package app.handlers

import ads.common.FacebookUtils
import app.ads.callbacks.DownloadFragment
import app.browser.DownloadBottomSheet
import app.browser.DownloadFragment as ReelsBottomSheet
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.models.entities.VideoInfo
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

// LiveData observer shared by several screens, selected by kind:
//   kind 0 → MainActivity: loads videos when the flag is set and media permission is granted
//   kind 1 → ReelsBottomSheet: opens the download bottom sheet for an extracted video
//   other  → DownloadFragment: handles timeout, empty result or opens the download bottom sheet
class LiveDataObserver(val target: Any, val kind: Int) : Observer<Any?> {
    override fun onChanged(p1: Any?) {
        when(kind) {
        0 -> {
        val activity = target as MainActivity
        val flag = p1 as Boolean?

        try{
            // A null value makes flag!! throw, and the empty catch absorbs it, so null acts like
            // false; the same catch hides exceptions from the permission check and
            // loadVideosIfNeeded.
            if (flag!!) {
                val hasPermission = FacebookUtils.hasMediaPermissions(activity, false)
                if (hasPermission) {
                    activity.loadVideosIfNeeded()
                }
            }
        }catch (ex: Exception){}

    }
            1 -> {
            val target = target as ReelsBottomSheet
            val fileModel = p1 as VideoInfo?

            if (fileModel != null) {
                // A non-empty mediaUrl on the sheet replaces the extracted sdUrl. So with sdUrl
                // and hdUrl both null and mediaUrl set, the URL check below fails and the download
                // sheet is still shown.
                if (target.mediaUrl != "") {
                    fileModel.sdUrl = target.mediaUrl
                }
                if (fileModel.sdUrl == null && fileModel.hdUrl == null) {
                    if (!target.isFirstLoad) {
                        target.isFirstLoad = false
                    }
                } else {
                    val context = target.context
                    // Without a context nothing is shown and downloadEvent is not cleared, so the
                    // item stays pending.
                    if (context != null) {

                        target.isFirstLoad = false
                        fileModel.timestamp = System.currentTimeMillis().toString()
                        val newInstance = DownloadBottomSheet.newInstance()
                        newInstance.listener = target
                        // The item is stored before downloadSheetShown is posted, so an observer
                        // reacting to that flag finds it already selected.
                        target.viewModel.selectedVideoInfo = fileModel
                        target.viewModel.downloadSheetShown.postValue(true)
                        newInstance.setCancelable(false)

                        // If the context is not a MainActivity, the new sheet is never shown, but
                        // this sheet is still dismissed and the event cleared.
                        val activity = context as? MainActivity

                        if (activity != null) {
                            val supportFragmentManager = activity.supportFragmentManager
                            newInstance.show(supportFragmentManager, "ActionBottomDialog")

                            Log.e("DownloadBottomSheet", "newInstance: called from 2 " )

                        }

                        // Launching on Dispatchers.Main queues the dismiss, so it runs after
                        // onChanged returns rather than during LiveData delivery.
                        CoroutineScope(Dispatchers.Main).launch { target.dismiss() }

                        // Clear the pending item
                        target.adManager.downloadEvent.postValue(null)
                    }
                }
            }

        }
            else -> {
            val activity = target as DownloadFragment
            var fileModel = p1 as VideoInfo?

            FacebookUtils.logTest("DownloadFragment downloadItem.observe")

            // A null item only closes a progress dialog that is currently showing.
            if ( fileModel == null ){
                if (activity.dialog !=null && activity.dialog!!.isShowing) {
                    activity.dialog?.dismiss()
                }

                return
            }

            Log.e("showInstructionDialog", "sdUrl " + fileModel.sdUrl)

            // Only an sdUrl of exactly "Timedout" counts as a timeout (ignoreCase is false); a
            // null sdUrl compares as false and falls through to the URL checks.
            if (fileModel.sdUrl.equals(
                    "Timedout",
                    false
                )
            ) {

                if (activity.dialog != null) activity.dialog?.dismiss()

                val activityContext = activity.activity
                if (activityContext != null) {

                    val builder = AlertDialog.Builder(activityContext)

                    builder.setMessage("Request Timeout! Please try again.")
                    builder.setCancelable(true)
                    builder.setPositiveButton("Ok", { d, _ -> d.dismiss() })

                    // Create and show the AlertDialog
                    builder.create().show()
                }
            } else {

                if ( fileModel.hdUrl !=null && fileModel.hdUrl == "" ){

                }
                // With no URL at all, the progress dialog is closed, and the browser sheet is
                // considered only when flag is set.
                if ( fileModel.sdUrl == null && fileModel.hdUrl == null ){

                    if (activity.dialog!==null) activity.dialog?.dismiss()

                    Log.e("showInstructionDialog", "flag " + activity.flag)

                        if (activity.flag){
                                val mainActivity = activity.activity as? MainActivity

                                val articleFragment = mainActivity?.supportFragmentManager
                                    ?.findFragmentById(R.id.main_navigation_graph)

                                // Only the first child fragment of the NavHostFragment is checked;
                                // a null anywhere along this chain leaves dashboard null and
                                // nothing is shown.
                                val currentFragment = (articleFragment as? NavHostFragment)?.childFragmentManager?.fragments
                                    ?.get(0)

                                // Try to find DashboardFragment by navigating through the child
                                // fragment manager of whatever is currently showing
                                val dashboard =
                                    currentFragment as? DashboardFragment

                                val currentPageIndex = dashboard?.getCurrentPageIndex()

                                // The browser sheet opens only when the dashboard is on page index
                                // 0.
                                if (currentPageIndex!=null && currentPageIndex == 0) {
                                    FacebookUtils.logTest("showBrowserBottomSheet DownloadFragment")
                                    dashboard?.showBrowserBottomSheet(false)
                                    }

                            if (activity.dialog!==null) activity.dialog?.dismiss()
                        } else {

                            activity.flag = false
                        }

                } else {
                    Log.e("showInstructionDialog", "3 called")

                    // Clearing flag once a usable item arrives means a later empty result takes
                    // the else path and does not open the browser sheet.
                    activity.flag = false

                    if (activity.dialog!==null) activity.dialog?.dismiss()
                    fileModel.timestamp = System.currentTimeMillis().toString()

                    // When isLoaded is true the item is still timestamped, but no sheet is shown.
                    if (!activity.isLoaded) {
                        val newInstance = DownloadBottomSheet.newInstance()
                        newInstance.listener = activity
                        newInstance.setCancelable(false)
                        val downloadViewModel = activity.downloadViewModel
                        if (downloadViewModel != null) downloadViewModel.selectedVideoInfo = fileModel

                        val mainActivity = activity.activity as? MainActivity
                        if (mainActivity != null)
                            newInstance.show(mainActivity.supportFragmentManager, "ActionBottomDialog")

                        FacebookUtils.logTest("DownloadFragment showInstructionDialog")
                    }

                }

            }

        }
        }
    }
}
