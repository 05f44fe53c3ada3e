/*
 * Merges a new batch of MediaLink items into host.resolutionsList, then shows that list in the
 * host's RecyclerView. For a non-empty batch, the last element is dropped and the rest are sorted
 * with SortComparator(5). The earlier list contents are then appended after them.
 */
package app.browser

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.OptionsAdapter
import app.models.MediaLink
import app.sorting.SortComparator
import kotlinx.coroutines.CoroutineScope

/**
 * Rebuilds host.resolutionsList from the new links and rebinds a fresh OptionsAdapter.
 * LoadAndUpdateCoroutine launches this on Main.
 */
internal class UpdateAdapterCoroutine(
    private val items: ArrayList<MediaLink>?,
    private val host: DownloadBottomSheet,
) : suspend (CoroutineScope) -> Unit {
  public override suspend operator fun invoke(scope: CoroutineScope) {
    // A null or empty batch leaves resolutionsList untouched, but the adapter is still rebuilt
    // below.
    if (items != null && items.size > 0) {
      val previous: ArrayList<MediaLink> = ArrayList()
      previous.addAll(host.resolutionsList)
      host.resolutionsList.clear()
      val last = items.size - 1
      if(items.get(last).type.equals("Audio")){
        var url_c = items.get(last)
        Log.e("CHECK_AUDIO_URL","Audio Object URL: ${items.get(last).url}")
      }
      // This mutates items, so the caller's list loses its last element too.
      items.removeAt(last)

      host.resolutionsList.addAll(items)
      if (host.resolutionsList.size > 1) {
        // Sorting happens before the untyped-link search, so the link moved is the first untyped
        // one in sorted order.
        host.resolutionsList.sortWith(SortComparator(5))
      }
      // The first link without a type is moved to the end of the list.
      var linkIndex = -1
      var findLink: MediaLink? = null
      var i = 0
      val adapterResolutionData_length = host.resolutionsList.size
      while (i < adapterResolutionData_length) {
        if (host.resolutionsList[i].type == "") {
          findLink = host.resolutionsList[i]
          linkIndex = i
          break
        }
        ++i
      }
      if (linkIndex != -1) host.resolutionsList.removeAt(linkIndex)
      // Example: with previous [A, B] and new sorted [C, U], where U is untyped, the result is [C,
      // A, B]. U is re-added only when previous is empty, which gives [C, U].
      if (previous.size > 0) {
        host.resolutionsList.addAll(previous)
      } else if (findLink != null) {
        host.resolutionsList.add(findLink)
      }
    }
    try {
      // With binding_sheet null, the list is still updated but nothing is rebound.
      val binding = host.binding_sheet
      if (binding != null) {
        val recyclerList = binding.recyclerList
        if (recyclerList != null) recyclerList.visibility = View.VISIBLE
        val bodyLayout = binding.bodyLayout
        if (bodyLayout != null) bodyLayout.visibility = View.VISIBLE
        // A new adapter is built on every call and filled with a copy of host.resolutionsList.
        // Exceptions in this block are ignored.
        host.resolutionData = OptionsAdapter(host)
        if (recyclerList != null) recyclerList.layoutManager = LinearLayoutManager(host.context)
        if (recyclerList != null) recyclerList.adapter = host.resolutionData
        val adapterResolutionData = host.resolutionData
        if (adapterResolutionData != null) {
          val inputResolutions = host.resolutionsList
          adapterResolutionData.items.clear()
          adapterResolutionData.items.addAll(inputResolutions)
          adapterResolutionData.notifyDataSetChanged()
        }
      }
    } catch (e: Exception) {
    }
  }
}
