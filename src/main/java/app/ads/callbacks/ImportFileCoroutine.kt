package app.ads.callbacks

import android.content.Intent
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.json.JSONObject
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

/**
 * Copies the file on the IO dispatcher, then passes the resulting JSON to handleIntentResult;
 * exceptions from either step are logged, and cancellation propagates.
 */
suspend fun importFileCoroutine(
    scope: CoroutineScope,
    fragment: DashboardFragment,
    intent: Intent
) {
    try {
        val result: JSONObject = scope.async(Dispatchers.IO) {
            copyUriToFileCoroutine(fragment, intent)
        }.await()

        try {
            DashboardFragment.handleIntentResult(fragment, result, intent)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("importFileCoroutine", "Handling import result failed", e)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("importFileCoroutine", "Import failed", e)
    }
}
