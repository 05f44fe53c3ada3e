package app.browser

import ads.common.FacebookUtils
import app.models.MediaLink
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Finds the DASH representations for the sheet: from the page source the browser sheet handed over
 * (browserUrl), else from what the parser read off the post page (videoInfo.resolutions). Each
 * stream gets its size from a HEAD request; the audio track's link becomes the view model's
 * audioUrl; the list (audio track last, empty when there is none) is posted to resolutionResult.
 */
internal class ResolutionLaunchJob(
    private val scripts: Ref.ObjectRef<Any?>,
    private val sheet: DownloadBottomSheet,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = sheet.getDownloadViewModel()
        val page = viewModel.browserUrl
        val links: ArrayList<MediaLink> = if (page != "") {
            FacebookUtils.getDashResolutions(page)
        } else {
            ArrayList(sheet.videoInfo?.resolutions ?: emptyList())
        }
        scripts.element = links
        val context = sheet.context
        if (links.isNotEmpty() && context != null) {
            withContext(Dispatchers.IO) {
                for (link in links) {
                    val size = FacebookUtils.getRemoteFileSize(context, link.url ?: continue) ?: continue
                    link.fileSize = size
                    link.size = FacebookUtils.formatFileSize(size)
                }
            }
            viewModel.audioUrl = links.last().link
        }
        viewModel.resolutionResult.value = links
    }
}
