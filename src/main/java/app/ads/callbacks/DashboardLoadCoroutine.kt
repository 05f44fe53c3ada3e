package app.ads.callbacks

import kotlin.jvm.internal.Ref
import utils.FlowUtils

/**
 * resultRef is handed to the callback unchanged, and its element type is not checked here.
 */
internal suspend fun loadDashboardCoroutine(fragment: DownloadListFragment, resultRef: Ref.ObjectRef<*>) {
    // Collects the repository's download items, handing each emission to the callback
    FlowUtils.collectFlow(fragment.mainViewModel.dataRepository.downloadItems, DownloadListLiveDataCallback(fragment, resultRef, null))
}
