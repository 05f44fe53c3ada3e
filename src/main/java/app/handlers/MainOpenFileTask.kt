/*
 * Resolves a file path for an incoming intent on the IO dispatcher, then hands that path, which
 * may be empty, and the intent to resolveRealPathAndPlay on the calling coroutine's dispatcher.
 * Any exception, including one thrown during playback, is swallowed.
 */
package app.handlers

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import video.downloader.save.video.social.media.view.activities.MainActivity

class MainOpenFileTask(private val activity: MainActivity, private val intent: Intent) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val folder = scope.async(
                Dispatchers.IO,
                block = MainUriPathResolver(
                    activity,
                    intent
                )
            )
            // await suspends until the resolver returns, and the resolver yields an empty string
            // instead of throwing.
            val filePath = folder.await()
            activity.resolveRealPathAndPlay(
                filePath,
                intent
            )
        } catch (e: java.lang.Exception) {
            // Failures while opening the file are ignored
        }
    }
}
