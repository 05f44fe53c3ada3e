package app.ads.callbacks

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.collectLatest

/**
 * resultRef is handed to RefreshAdapterJob unchanged; it keeps the largest item count seen.
 */
internal suspend fun loadDashboardCoroutine(fragment: DownloadListFragment, resultRef: Ref.IntRef) {
    // Collects the repository's download items, handing each emission to the adapter; a newer
    // emission replaces the one being submitted.
    fragment.viewModel.adManager.downloadItems.collectLatest { RefreshAdapterJob(fragment, resultRef)(it) }
}
