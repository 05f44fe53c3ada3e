/*
 * Reads the MediaStore Images DATA column for the intent's data URI and returns the first row's
 * value as a file path. It returns an empty string when the URI is null, no cursor comes back, or
 * any lookup fails. VideoPlayerOpenTask runs it on the IO dispatcher and passes the result to
 * playFromPath.
 */
package app.handlers

import android.content.Intent
import android.provider.MediaStore
import kotlinx.coroutines.CoroutineScope
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

class VideoPathResolveTask(private val context: VideoPlayerActivity, private val intent: Intent) :
    suspend (CoroutineScope) -> String {


    override suspend fun invoke(scope: CoroutineScope): String {
        val videoUri = intent.data
        var filePath = ""
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        try {
            if (videoUri != null) {
                val cursor =
                    context.applicationContext?.contentResolver?.query(
                        videoUri,
                        projection,
                        null,
                        null,
                        null
                    )
                // use closes the cursor even on the early return. An empty cursor makes getString
                // throw, which lands in the catch.
                if (cursor != null) cursor.use {
                    val column_index =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    cursor.moveToFirst()
                    filePath = cursor.getString(column_index)
                    return filePath
                }
            }
        } catch (e: Exception) {
            // The path stays empty when it cannot be resolved
        }
        return ""
    }
}
