package app.ads.callbacks

import android.content.Intent
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

/**
 * Resolves the shared path on the IO dispatcher, then hands it to the fragment on the caller's
 * dispatcher; failures in either step are logged and cancellation is propagated.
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
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("sharedPathCoroutine", "Handling shared path failed", e)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("sharedPathCoroutine", "Resolving shared path failed", e)
    }
}
