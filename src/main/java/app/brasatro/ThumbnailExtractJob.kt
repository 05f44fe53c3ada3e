/*
 * Grabs a frame from the video at path, shrinks it to a 96x96 PNG encoded as Base64, and appends
 * it, named from id and index, to the stored video-url details list. The append runs later on
 * Dispatchers.IO in host's viewModelScope, so run can return before the entry is saved.
 */
package app.brasatro

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Base64
import androidx.lifecycle.viewModelScope
import app.brasatro.model.ImageDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.ByteArrayOutputStream
import java.util.HashMap

class ThumbnailExtractJob(
    private val index: Int,
    private val id: String,
    private val path: String,
    private val host: BrowserViewModel
) {
    fun run() {
        val onResult: (ImageDetail) -> Unit = { detail ->
            host.viewModelScope.launch(Dispatchers.IO) {
                // The read, add and save form one step under a mutex shared by every instance, so
                // concurrent jobs do not overwrite each other's entries.
                detailsMutex.withLock {
                    var list = host.storage.readVideoUrlDetails()
                    if (list.size == 0) {
                        list = ArrayList()
                    }
                    list.add(detail)
                    host.storage.saveVideoUrlDetails(list)
                }
            }
        }
        var retriever: MediaMetadataRetriever? = null
        var bitmapThumbnail: Bitmap? = null
        try {
            retriever = MediaMetadataRetriever()
            // If the source cannot be opened this throws, and the catch below leaves no thumbnail.
            retriever.setDataSource(path, HashMap())
            val bitmap = retriever.getFrameAtTime()
            if (bitmap != null)
                bitmapThumbnail = Bitmap.createScaledBitmap(
                    bitmap,
                    96,
                    96,
                    false
                )
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            retriever?.release()
        }
        // For id "42" and index 3 this gives "FB42 _3 VD".
        val newImageName = "FB${id}" + " _$index" + " VD"
        bitmapThumbnail?.let {
            val baos = ByteArrayOutputStream()
            bitmapThumbnail?.compress(Bitmap.CompressFormat.PNG, 100, baos)
            val imageBytes = baos.toByteArray()
            val base6464 = Base64.encodeToString(imageBytes, Base64.DEFAULT)
            onResult(ImageDetail(newImageName, base6464))
        } ?: kotlin.run {
            // A failed extraction still records the name, with an empty image string.
            onResult(ImageDetail(newImageName, ""))
        }
    }

    private companion object {
        private val detailsMutex = Mutex()
    }
}
