/*
 * Runs FileSizeLambda for the host in the given scope and waits for it to finish. It then launches
 * UpdateAdapterCoroutine on the Main dispatcher with the new links.
 */
package app.browser

import app.models.MediaLink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class LoadAndUpdateCoroutine(
    private val items: ArrayList<MediaLink>?,
    private val host: DownloadBottomSheet,
) : suspend (CoroutineScope) -> Unit {
  public override suspend operator fun invoke(scope: CoroutineScope) {
    val deferred = scope.async(block = FileSizeLambda(host))
    deferred.await()
    scope.launch(Dispatchers.Main, block = UpdateAdapterCoroutine(items, host))
  }
}
