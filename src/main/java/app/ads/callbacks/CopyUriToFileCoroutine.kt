/*
 * Copies the content behind an intent's data URI into the app's files directory and reports the
 * copy as a JSON object. It queries the content resolver for the display name, keeps only that
 * name's last path segment, and then streams the content into a file of that name. If the copy
 * fails, the partial file is deleted and an empty object is returned. Other failures inside the
 * outer try, such as a null activity or cursor, are logged and also return an object without Name
 * or Path.
 */
package app.ads.callbacks

import android.content.Intent
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.math.min
import org.json.JSONObject
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

suspend fun copyUriToFileCoroutine(
    fragment: DashboardFragment,
    intent: Intent
): JSONObject {
    // This line is outside the try, so an intent without data throws to the caller instead of
    // returning an empty object.
    val uri = intent.data!!
    var displayName: String
    val retJson = JSONObject()

    try {
        val contentResolver = fragment.activity?.contentResolver!!
        val returnCursor =
            contentResolver.query(uri, null, null, null, null)!!
        val nameIndex = returnCursor.getColumnIndex("_display_name")
        val columnIndex = returnCursor.getColumnIndex("_size")
        // Only the first row of the query is used.
        // Keep only the last path segment so the copy stays inside the files directory
        displayName = try {
            returnCursor.moveToFirst()
            File(returnCursor.getString(nameIndex)).name
        } finally {
            returnCursor.close()
        }
        val file = File(fragment.activity?.filesDir, displayName)
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            inputStream = fragment.activity?.contentResolver!!.openInputStream(uri)
            outputStream = FileOutputStream(file)
            // The buffer is available() capped at 1 MiB, for example 5,000,000 gives 1,048,576 and
            // 4,096 gives 4,096.
            val bytesAvailable = inputStream!!.available()
            // available() may report 0, which would make every read return 0
            val bufferSize = min(bytesAvailable, 1048576).takeIf { it > 0 } ?: DEFAULT_BUFFER_SIZE
            val buffers = ByteArray(bufferSize)
            var read: Int
            while (inputStream.read(buffers).also { read = it } != -1) {
                // Only the bytes actually read are written, so a short final chunk does not copy
                // stale buffer contents.
                outputStream.write(buffers, 0, read)
            }
            Log.e("File Size", "Size " + file.length())
            inputStream.close()
            outputStream.close()
            Log.e("File Path", "Path " + file.path)
            Log.e("File Size", "Size " + file.length())
        } catch (_: Exception) {
            // A failed copy removes the partial file and returns no Name or Path
            file.delete()
            return retJson
        } finally {
            // The streams may already be closed by the try body, and exceptions from closing them
            // again are swallowed.
            try { inputStream?.close() } catch (_: Exception) { }
            try { outputStream?.close() } catch (_: Exception) { }
        }
        // Name and Path are added only after a successful copy, so callers can check for them to
        // detect success.
        retJson.put("Name", file.name)
        retJson.put("Path", file.path)
    } catch (e: Exception) {
        Log.e("File Copy", "Copy failed", e)
    }
    return retJson
}
