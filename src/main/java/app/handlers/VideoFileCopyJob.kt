/*
 * Copies the content behind an intent's data URI into the activity's filesDir under the provider's
 * display name and returns a JSONObject holding the copy's Name and Path. VideoPlayerCopyTask runs
 * it as an async block on the IO dispatcher. Failures inside the outer try produce an empty object
 * instead of an exception. A copy error first deletes the partly written file and then reaches
 * that catch.
 */
package app.handlers

import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

class VideoFileCopyJob(private val context: VideoPlayerActivity, private val intent: Intent) :
    suspend (CoroutineScope) -> JSONObject {


    override suspend fun invoke(scope: CoroutineScope): JSONObject {
        // intent.data must be set. It is unwrapped before the try, so a missing URI throws to the
        // caller.
        val uri: Uri = intent.data!!
        val fName: String
        var f: File
        val jsonData = JSONObject()
        try {
            val application = context.applicationContext
            val returnCursor =
                application?.contentResolver?.query(uri, null, null, null, null)!!
            val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE)
            returnCursor.moveToFirst()
            fName = returnCursor.use { it.getString(nameIndex) }
            // Only the last path segment is used so the copy stays inside filesDir
            f = File(context.filesDir, File(fName).name)
            try {
                val inputStream = application.contentResolver?.openInputStream(uri)
                inputStream.use {
                val outputStream: OutputStream = FileOutputStream(f)
                outputStream.use {
                var read = 0
                val maxBufferSize = 1024 * 1024
                // available() is only an estimate, so it sizes the buffer but not the copy. The
                // buffer is clamped between 8192 bytes and 1 MiB: 5000000 available gives 1048576,
                // and 0 gives 8192. The loop reads until -1 either way.
                val bytesAvailable = inputStream!!.available()
                val bufferSize = Math.max(Math.min(bytesAvailable, maxBufferSize), 8192)
                val buffers = ByteArray(bufferSize)
                while (inputStream.read(buffers).also { read = it } != -1) {
                    outputStream.write(buffers, 0, read)
                }
                Log.e("File Size", "Size " + f.length())
                inputStream.close()
                outputStream.close()
                }
                }
                Log.e("File Path", "Path " + f.path)
                Log.e("File Size", "Size " + f.length())
            } catch (e: Exception) {
                // A failed copy removes the partial file and reports nothing
                f.delete()
                // Rethrowing skips both JSON puts, so the outer catch returns the object empty.
                throw e
            }
            // These two keys are the only data VideoPlayerCopyTask passes on to playCopiedFile.
            jsonData.put("Name", f.name)
            jsonData.put("Path", f.path)
            returnCursor.close()
        } catch (e: Exception) {
            // Whatever was collected so far is returned
        }
        return jsonData
    }
}
