package app.browser

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sitestandin.SiteStandIn

/**
 * Reads the first frame and the duration of the sheet's video (SD link, else HD) off the main
 * thread and binds them on the main thread.
 */
internal class LoadUrlDetail(private val sheet: DownloadBottomSheet) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val link = sheet.videoInfo?.sdUrl ?: sheet.videoInfo?.hdUrl ?: return
        val detail = DownloadBottomSheet.retrieveUrlDetail(sheet, SiteStandIn.url(link))
        val binding = sheet.binding_sheet ?: return
        scope.launch(Dispatchers.Main, block = DetailBindJob(binding, sheet, detail))
    }
}
