/*
 * Walks the cursor once from its current position and turns each usable row into a VideoItem
 * appended to the loader's entries. Each field is staged in the shared Ref holders before the item
 * is built, so the holders keep the last values written.
 */
package app.handlers

import android.database.Cursor
import ads.common.FacebookUtils
import kotlin.jvm.internal.Ref
import video.downloader.save.video.social.media.models.VideoItem
import video.downloader.save.video.social.media.view.activities.AllVidoesActivity
import java.io.File
import java.util.ArrayList

// Reads every cursor row and collects the videos longer than 1000 ms
class VideoRowLoader(
    private val dataColumn: Int,
    private val dateColumn: Int,
    private val durationColumn: Int,
    private val sizeColumn: Int,
    private val cursor: Cursor,
    private val filePathHolder: Ref.ObjectRef<String?>,
    private val dateHolder: Ref.ObjectRef<String?>,
    private val durationHolder: Ref.ObjectRef<String?>,
    private val sizeHolder: Ref.ObjectRef<String?>,
    private val durationTextHolder: Ref.ObjectRef<String?>,
    private val fileNameHolder: Ref.ObjectRef<String?>,
    private val loader: VideoLoaderCallbacks,
    private val activity: AllVidoesActivity
) {
    fun load() {
        // Stops after the last row, or as soon as the cursor has been closed elsewhere.
        while (!cursor.isClosed && cursor.moveToNext()) {
            filePathHolder.element = cursor.getString(dataColumn)
            val file = File(filePathHolder.element!!)

            // Rows whose file is missing or zero bytes long are skipped before any other column is
            // read.
            if (cursor.isClosed || !file.exists() || file.length() <= 0L) {
                continue
            }

            dateHolder.element = activity.filesManager.getReadableDate(cursor.getLong(dateColumn))
            // A null duration becomes "00", which parses to 0 and is then skipped by the 1000 ms
            // check below.
            durationHolder.element = cursor.getString(durationColumn) ?: "00"
            sizeHolder.element = cursor.getString(sizeColumn)
            durationTextHolder.element = FacebookUtils.formatDuration(durationHolder.element!!)

            val fullPath = filePathHolder.element!!
            val afterSlash = fullPath.lastIndexOf("/")
            // Keeps the text after the last slash, so "/sdcard/Movies/a.mp4" gives "a.mp4". A path
            // with no slash gives lastIndexOf -1 and keeps the whole path.
            fileNameHolder.element = fullPath.substring(afterSlash + 1)
            ArrayList<String>().add(fileNameHolder.element!!)

            // Durations of 1000 ms or less are dropped, so "1000" is skipped and "1500" is kept.
            // Text that is not an integer makes toInt throw, which ends the load.
            if (durationHolder.element!!.toInt() <= 1_000) {
                continue
            }

            // Build entry
            VideoItem().apply {
                fileName = fileNameHolder.element!!
                date = dateHolder.element!!
                durationText = durationTextHolder.element!!
                filePath = filePathHolder.element!!
                // The size column is read again as a long for the raw byte count, and readableSize
                // is derived from it.
                sizeBytes = cursor.getLong(sizeColumn)
                cursor.getLong(durationColumn)
                readableSize = activity.filesManager.getReadableSize(sizeBytes)
                file.parent  // parent directory, read but not stored in the entry
            }.also { loader.entries.add(it) }
        }
    }
}
