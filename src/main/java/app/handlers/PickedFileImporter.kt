/*
 * Copies a picked file on the IO dispatcher, then passes the resulting JSON and the intent to
 * resolveExternalVideoPath. A failed copy returns early, and failures in the second step are
 * ignored.
 */
package app.handlers

import android.content.Intent
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import org.json.JSONObject
import video.downloader.save.video.social.media.view.activities.MainActivity

suspend fun MainActivity.importPickedFile(intent: Intent) {
    val jsonObject: JSONObject
    try {
        Log.e("CHECK_SCREEN", "fileUri is null")
        jsonObject = coroutineScope {
            async(Dispatchers.IO) {
                copyPickedFile(intent)
            }.await()
        }
    } catch (t: Exception) {
        return
    }

    try {
        resolveExternalVideoPath(jsonObject, intent)
    } catch (t: Exception) {
    }
}
