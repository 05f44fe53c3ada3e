package callbacks

import android.content.ContentValues
import android.provider.MediaStore
import android.util.Log
import app.browser.DownloadMenuSheet
import java.io.File

/**
 * Called by the rename dialog with the new title and the new path, just before the file is moved:
 * the video's media store row is pointed at the new path and name, the shared item is updated and
 * the All Videos list is told to replace its row (pending action 0).
 */
class RenameCallback(
    private val mode: Int,
    private val sheet: DownloadMenuSheet,
    private val oldName: String
) : (String, String) -> Unit {

    override fun invoke(newTitle: String, newPath: String) {
        val viewModel = sheet.viewModel
        val item = viewModel.adSettings ?: return
        val newName = File(newPath).name
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, newPath)
            put(MediaStore.MediaColumns.DISPLAY_NAME, newName)
            put(MediaStore.MediaColumns.TITLE, newTitle)
        }
        try {
            viewModel.context.contentResolver.update(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                values,
                MediaStore.MediaColumns.DATA + "=?",
                arrayOf(item.filePath)
            )
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "Rename of $oldName in the media store failed: ${e.message}")
        }
        item.fileName = newName
        item.filePath = newPath
        viewModel.liveVideoOption.value = 0
    }
}
