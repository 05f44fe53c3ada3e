/*
 * Observes LiveData for the all-videos screen, with the constructor's mode deciding what the value
 * means: the full video list, a request to dismiss the bottom sheet, or an edit code for the entry
 * at the view model's selected position. Each branch ignores a null value and swallows exceptions
 * thrown inside its try. The activity's videoList is refilled after each change so it matches what
 * was passed to the adapter.
 */
package app.handlers

import video.downloader.save.video.social.media.models.VideoItem
import video.downloader.save.video.social.media.view.activities.AllVidoesActivity

class AllVideosLiveDataObserver(
    private val activity: AllVidoesActivity,
    private val mode: Int
) : androidx.lifecycle.Observer<Any?> {

    override fun onChanged(o: Any?) {
        when (mode) {
            0 -> {
                val list = o as ArrayList<VideoItem>?
                if (list != null) {
                    try {
                        android.util.Log.e("CHECK_PERM", "handleLiveData")
                        activity.binding?.innerAllActivity?.progressBarVideos?.visibility = android.view.View.GONE
                        // An empty list hides the RecyclerView and shows the no-videos image and
                        // text. A non-empty list loads the native ad and reverses that visibility.
                        if (list.size == 0) {
                            activity.binding?.innerAllActivity?.rvAllVideos?.visibility = android.view.View.GONE
                            activity.binding?.innerAllActivity?.ivNoVideos?.visibility = android.view.View.VISIBLE
                            activity.binding?.innerAllActivity?.tvNoVideos?.visibility = android.view.View.VISIBLE
                        } else {
                            activity.loadNativeAd()
                            activity.binding?.innerAllActivity?.rvAllVideos?.visibility = android.view.View.VISIBLE
                            activity.binding?.innerAllActivity?.ivNoVideos?.visibility = android.view.View.GONE
                            activity.binding?.innerAllActivity?.tvNoVideos?.visibility = android.view.View.GONE
                            val localList = activity.videoList
                            try {
                                // Clearing before refilling leaves videoList with exactly the
                                // observed entries and nothing from an earlier emission.
                                localList.clear()
                                localList.addAll(list)
                                activity.videosAdapter?.setVideos(localList)
                            } catch (ignored: Exception) {}
                        }
                    } catch (ignored: Exception) {}
                }
            }
            1 -> {
                val dismiss = o as Boolean?
                if (dismiss != null) {
                    try {
                        if (dismiss) {
                            // The sheet is dismissed only when it is added, and liveAdShowEvent is
                            // reset only in that case.
                            if (activity.bottomSheet?.isAdded == true) {
                                activity.bottomSheet?.dismiss()
                                activity.viewModel.liveAdShowEvent.value = false
                            }
                        }
                    } catch (ignored: Exception) {}
                }
            }
            else -> {
                val pendingIndex = o as Int?
                if (pendingIndex != null) {
                    try {
                        // -1 means no action. 1 removes the entry at the view model's
                        // selectedPosition, 0 replaces it with adSettings, and other values do
                        // nothing.
                        if (pendingIndex != -1) {
                            val localList = activity.videoList
                            val videoViewModel = activity.viewModel
                            if (pendingIndex == 1) {
                                // A null selectedPosition passes this check, but the let below
                                // then skips the removal. Example: selectedPosition 2 in a list of
                                // 4 removes the third item and leaves 3. An index at or past the
                                // size throws and is swallowed.
                                if (videoViewModel.selectedPosition != -1) {
                                    if (localList.size > 0) {
                                        videoViewModel.selectedPosition?.let { localList.removeAt(it) }
                                        // The edited list goes to the adapter, and videoList is
                                        // then rebuilt from the adapter's videos so both hold the
                                        // same entries.
                                        activity.videosAdapter?.setVideos(localList)
                                        localList.clear()
                                        activity.videosAdapter?.videos?.let { localList.addAll(it) }
                                    }
                                }
                            }
                            if (pendingIndex == 0) {
                                if (videoViewModel.selectedPosition != -1) {
                                    if (videoViewModel.adSettings != null) {
                                        videoViewModel.selectedPosition?.let {
                                            // The entry at selectedPosition is overwritten in
                                            // place, so the list size does not change.
                                            localList[it] = videoViewModel.adSettings!!
                                        }
                                        activity.videosAdapter?.setVideos(localList)
                                        localList.clear()
                                        activity.videosAdapter?.videos?.let { localList.addAll(it) }
                                    }
                                }
                            }
                        }
                    } catch (ignored: Exception) {}
                }
            }
        }
    }
}
