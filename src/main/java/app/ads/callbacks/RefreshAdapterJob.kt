/*
 * Submits new paging data of download items to the list adapter, then scrolls the list to the top
 * when the item count has grown past the count seen before. The count lives in a Ref.IntRef passed
 * in by the caller, so it persists across invocations.
 */
package app.ads.callbacks

import android.util.Log
import androidx.paging.PagingData
import androidx.recyclerview.widget.RecyclerView
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import video.downloader.save.video.social.media.models.database.DownloadItem

class RefreshAdapterJob(private val fragment: DownloadListFragment, private val oldCount: Ref.IntRef) {
    suspend operator fun invoke(item: PagingData<DownloadItem>) {
        // A cancellation is held and rethrown at the end, so the scroll check still runs and the
        // cancellation still reaches the caller.
        var cancelled: CancellationException? = null
         try {
            fragment.adapter!!.submitData(item)
        } catch (e: CancellationException) {
            cancelled = e
        } catch (e: Exception) {
            // Nothing to refresh when the data could not be submitted
            return
        }
        try {
            fragment.binding?.let {
                val views = it.includedLayout
                if (views != null) {
                    if (views.recycler as RecyclerView? != null) {
                        // With oldCount 5 and an item count of 7, oldCount becomes 7 and the list
                        // scrolls to 0. A drop to 4 leaves oldCount at 7, so a later rise to 6
                        // does not scroll.
                        if (oldCount.element < fragment.adapter?.itemCount!!) {
                            oldCount.element = fragment.adapter?.itemCount!!
                            (views.recycler as RecyclerView?)?.scrollToPosition(0)
                        }
                    }
                    Log.e("DownloadListFragment", "refreshDataOnAdapter itemCount ${fragment.adapter?.itemCount}")
                }
            }
        } catch (e: Exception) {
        }
        cancelled?.let { throw it }
    }
}
