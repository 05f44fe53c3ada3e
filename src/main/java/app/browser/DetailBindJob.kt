/*
 * LoadUrlDetail launches this on Dispatchers.Main. It stores the detail on the sheet and swaps the
 * row's bottom shimmer for the frame and the duration.
 */
package app.browser

import android.view.View
import app.binding.ShimmerListBinding
import kotlinx.coroutines.CoroutineScope
import video.downloader.save.video.social.media.models.entities.URLDetail

/** Shows the frame and the duration read by LoadUrlDetail, in place of their shimmers. */
internal class DetailBindJob(
    private val binding: ShimmerListBinding,
    private val sheet: DownloadBottomSheet,
    private val detail: URLDetail,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        sheet.urlDetail = detail
        // A null thumbnail leaves the badge icon as it was, but the shimmer is still hidden below.
        detail.thumbnail?.let { binding.badgeIcon.setImageBitmap(it) }
        binding.shimmerBottom.visibility = View.GONE
        // An empty duration leaves the caption untouched, so only a read duration is shown.
        if (detail.duration != "") {
            binding.captionLabel.text = detail.duration
            binding.captionLabel.visibility = View.VISIBLE
        }
    }
}
