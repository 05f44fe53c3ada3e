package app.browser

import androidx.work.x_2
import video.downloader.save.video.social.media.models.entities.URLDetail

suspend fun loadUrlDetail(scope: b8.y_2, sheet: ActionBottomDialog, links: ArrayList<MediaLink>, binding: ShimmerListBinding) {
    // Only the first link is looked up, so an empty list throws IndexOutOfBoundsException.
    val detail: URLDetail? = sheet.retrieveUrlDetail(links[0].url)
    if (detail != null) {
        x_2.G(scope, g8.t.a, 0, DetailBindJob(binding, sheet, detail, null), 2)
    }
}
