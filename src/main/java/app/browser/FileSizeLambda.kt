/*
 * Fills in the byte count and display size of each resolution on the download sheet by asking for
 * the remote file size at that resolution's URL.
 */
package app.browser

import ads.common.FacebookUtils
import kotlinx.coroutines.CoroutineScope

internal class FileSizeLambda(private val host: DownloadBottomSheet) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        if (host.resolutionsList.size > 0) {
            // Nothing is measured when the fragment has no context.
            host.context?.let { ctx ->
                host.resolutionsList.forEach { resolution ->
                    val size = resolution.url?.let {
                        FacebookUtils.getRemoteFileSize(ctx, it)
                    }
                    size?.let { resolution.fileSize = it }
                    // A resolution with no URL gets an empty display size, and its earlier
                    // fileSize is left unchanged.
                    resolution.size = size?.let {
                        FacebookUtils.formatFileSize(it)
                    }?.toString() ?: ""
                }
            }
        }
    }
}
