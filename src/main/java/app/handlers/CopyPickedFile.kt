/*
 * Copies the content behind a picked intent's URI into the app's files directory and returns a
 * JSON object with Name and Path keys. The provider's display name becomes the target file name,
 * and the stream is then copied in chunks. The object stays empty when the query gives no cursor,
 * when copying throws or when any earlier step throws, so callers must check for the keys. The
 * intent must carry a data URI, since it is dereferenced before any try block and a missing one
 * throws to the caller.
 */
package app.handlers

import android.content.ContentResolver
import android.content.Intent
import android.database.Cursor
import android.provider.OpenableColumns
import android.util.Log
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import video.downloader.save.video.social.media.view.activities.MainActivity

fun MainActivity.copyPickedFile(intent: Intent): JSONObject {
    val fileUri = intent.data!!
    val jsonObj = JSONObject()
    var cursor: Cursor? = null
    try {
        val contentResolver: ContentResolver? = appContext.contentResolver
        cursor = contentResolver?.query(fileUri, null, null, null, null)
        val nameIndex: Int? = cursor?.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        val sizeIndex: Int? = cursor?.getColumnIndex(OpenableColumns.SIZE)
        cursor?.moveToFirst()
        nameIndex?.let {
            // Only the last path segment of the provider's display name is used
            val fileName = cursor?.getString(nameIndex)?.let { name -> File(name).name }
            val file = File(this.filesDir, fileName)
            var inputStream: InputStream? = null
            var fileOutputStream: FileOutputStream? = null
            try {
                inputStream = appContext.contentResolver?.openInputStream(fileUri)
                fileOutputStream = FileOutputStream(file)
                // available() is only an estimate and serves solely to size the buffer.
                val available = inputStream!!.available()
                // Buffer is capped at 1 MiB; a stream reporting nothing available still gets a usable buffer
                val bufferSize = if (available > 1024 * 1024 || available <= 0) {
                    1024 * 1024
                } else {
                    available
                }
                val buffers = ByteArray(bufferSize)
                var read = 0
                // Reads until the stream returns -1 and writes only the count actually read; e.g.
                // a 2.5 MiB file is copied as 1 MiB, 1 MiB and 0.5 MiB.
                while (true) {
                    val length = inputStream.read(buffers)
                    if (length == -1) break
                    read = length
                    fileOutputStream.write(buffers, 0, read)
                }
                Log.e("File Size", "Size " + file.length())
                // The finally block closes both streams again inside runCatching, so a second
                // close cannot throw out of the copy.
                inputStream.close()
                fileOutputStream.close()
                Log.e("File Path", "Path " + file.path)
                Log.e("File Size", "Size " + file.length())
            } catch (t: Exception) {
                // A failed copy removes the partial file and returns no Name or Path
                file.delete()
                return jsonObj
            } finally {
                runCatching { inputStream?.close() }
                runCatching { fileOutputStream?.close() }
            }
            // Reached only after a successful copy, because the catch block returns first.
            jsonObj.put("Name", file.name)
            jsonObj.put("Path", file.path)
        }
    } catch (t: Exception) {
    } finally {
        // The cursor is closed on every path, including early returns from the copy.
        cursor?.close()
    }
    return jsonObj
}
