/*
 * Resolves the video path with VideoPathResolveTask on the IO dispatcher. It then calls
 * playFromPath with that path, which may be empty, and the intent on the calling coroutine's
 * dispatcher. Any exception is swallowed without logging.
 */
package app.handlers

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

class VideoPlayerOpenTask(private val context: VideoPlayerActivity, private val intent: Intent) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val folder = scope.async(Dispatchers.IO, block = VideoPathResolveTask(context, intent))
            val filePath = folder.await()
            context.playFromPath(
                filePath,
                intent
            )
        } catch (e: java.lang.Exception) {
            // Failures while opening the video are ignored
        }
    }
}
