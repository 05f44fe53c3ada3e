/*
 * Retrieves the URLDetail for the first link's url and, only when one is found, launches
 * DetailBindJob on the main dispatcher to apply it to binding; an empty list throws
 * IndexOutOfBoundsException.
 */
package app.browser

import app.binding.ShimmerListBinding
import app.models.MediaLink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.models.entities.URLDetail

suspend fun loadUrlDetail(scope: CoroutineScope, sheet: DownloadBottomSheet, links: ArrayList<MediaLink>, binding: ShimmerListBinding) {
    val detail: URLDetail? = DownloadBottomSheet.retrieveUrlDetail(sheet, links[0].url)
    if (detail != null) {
        scope.launch(Dispatchers.Main, block = DetailBindJob(binding, sheet, detail))
    }
}
