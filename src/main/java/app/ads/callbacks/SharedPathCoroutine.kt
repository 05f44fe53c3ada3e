package app.ads.callbacks

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

/**
 * Resolves the shared path on the IO dispatcher, then hands it to the fragment on the caller's
 * dispatcher; failures in either step are silently dropped.
 */
suspend fun sharedPathCoroutine(
    scope: CoroutineScope,
    fragment: DashboardFragment,
    intent: Intent
) {
    try {
        val result = scope.async(Dispatchers.IO) {
            resolveSharedPath(fragment, intent)
        }.await()

        try {
            DashboardFragment.handleDataUri(fragment, result, intent)
        } catch (_: Exception) {
        }
    } catch (_: Exception) {
    }
}
