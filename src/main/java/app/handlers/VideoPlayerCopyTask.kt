/*
 * Runs VideoFileCopyJob on the IO dispatcher inside the caller's scope and waits for its JSON
 * result. It then passes that result and the intent to playCopiedFile on the calling coroutine's
 * dispatcher. Exceptions from either step are printed, not rethrown.
 */
package app.handlers

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

class VideoPlayerCopyTask(private val context: VideoPlayerActivity, private val intent: Intent) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val folder = scope.async(
                Dispatchers.IO,
                block = VideoFileCopyJob(
                    context,
                    intent
                )
            )
            val jsonData = folder.await()
            context.playCopiedFile(
                jsonData,
                intent
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
