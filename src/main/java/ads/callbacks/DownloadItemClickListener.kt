/*
 * Handles a tap on a download row's menu icon: it gives the list fragment a new
 * BottomSheetMenuFragment, stores the tapped item and its bind-time position in the fragment's
 * view model, and then passes a DownloadListCallback with code 2 to
 * FacebookUtils.runIfFragmentActive.
 */
package ads.callbacks

import android.util.Log
import android.view.View
import ads.common.FacebookUtils
import app.ads.callbacks.DownloadListCallback
import app.ads.callbacks.DownloadListFragment
import app.browser.BottomSheetMenuFragment
import video.downloader.save.video.social.media.models.database.DownloadItem

class DownloadItemClickListener(
    private val adapter: DownloadListAdapter,
    private val item: DownloadItem,
    private val position: Int
) : (Any?) -> Unit {
    override fun invoke(view: Any?) {
        // Both casts sit outside the try block, so a non-View argument or a listener that is not a
        // DownloadListFragment throws to the caller instead of being logged.
        view as View
        val fragment = adapter.listener as DownloadListFragment
        try {
            Log.e("DownloadListFragment", "position $item  positionItem $position")
            fragment.bottomSheet = BottomSheetMenuFragment()
            fragment.viewModel.currentItem = item
            fragment.viewModel.currentIndex = position
            FacebookUtils.runIfFragmentActive(fragment,
                DownloadListCallback(
                    fragment,
                    2
                )
            )
        } catch (e: Exception) {
            Log.e("DownloadListFragment", "Show Bottom Sheet Exception ${e.message}")
        }
    }
}
