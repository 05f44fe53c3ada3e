package app.ads.callbacks

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.json.JSONObject
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

/**
 * Copies the file on the IO dispatcher, then passes the resulting JSON to handleIntentResult;
 * exceptions from either step are swallowed.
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
        } catch (_: Exception) {
        }
    } catch (_: Exception) {
    }
}
