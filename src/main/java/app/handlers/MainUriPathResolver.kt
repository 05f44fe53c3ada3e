/*
 * Queries the MediaStore Video DATA column for the intent's data URI and returns the first row's
 * value as a file path. It returns an empty string when the URI is null or the query yields no
 * cursor. MainOpenFileTask runs it as an async block on the IO dispatcher, so the query stays off
 * the main thread.
 */
package app.handlers

import android.content.Intent
import android.provider.MediaStore
import kotlinx.coroutines.CoroutineScope
import video.downloader.save.video.social.media.view.activities.MainActivity

class MainUriPathResolver(private val activity: MainActivity, private val intent: Intent) :
    suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String {
        val videoUri = intent.data
        var filePath = ""
        if (videoUri != null) {
            try {
                val projection = arrayOf(MediaStore.Video.Media.DATA)
                val cursor =
                    activity.appContext.contentResolver
                        .query(
                            videoUri,
                            projection,
                            null,
                            null,
                            null
                        )
                // use closes the cursor on the early return. A missing column, an empty cursor or
                // a failed query ends in the catch, and an empty string is returned.
                if (cursor != null) cursor.use {
                    val column_index =
                        cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                    cursor.moveToFirst()
                    filePath = cursor.getString(column_index)
                    return filePath
                }
            } catch (e: Exception) {
                // The path stays empty when it cannot be resolved
            }
        }
        return ""
    }
}
