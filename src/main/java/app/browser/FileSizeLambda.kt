package app.browser

import ads.common.FacebookUtils
import dagger.hilt.android.internal.managers.ViewComponentManager
import kotlinx.coroutines.CoroutineScope

internal class FileSizeLambda(private val host: DownloadBottomSheet) {

    suspend fun invokeSuspend(coroutineScope: CoroutineScope) {
        // Null or empty resolutions skip all work, and so does a null context.
        if (host.resolutions?.size ?: 0 > 0) {
            host.context?.let { ctx ->
                host.resolutions?.forEach { resolution ->
                    val size = resolution.url?.let {
                        // The cast needs a Hilt FragmentContextWrapper context; any other context
                        // throws ClassCastException.
                        FacebookUtils.getRemoteFileSize(ctx as ViewComponentManager.FragmentContextWrapper, it)
                    }
                    size?.let { resolution.fileSize = it }
                    resolution.size = size?.let {
                        FacebookUtils.formatFileSize(it)
                    }.toString()
                }
            }
        }
    }
}
