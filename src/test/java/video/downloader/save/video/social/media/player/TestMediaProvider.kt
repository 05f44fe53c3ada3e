package video.downloader.save.video.social.media.player

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore

/**
 * The media store for the tests: one table of video rows, answering queries (all rows or one by
 * id) and updates whose selection is "_data=?".
 */
class TestMediaProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor {
        val columns = projection ?: COLUMNS
        val cursor = MatrixCursor(columns)
        // A last segment that is a number picks that row, so .../media/7 gives id 7; "media" or
        // any other word gives null and all rows. Selection and sort order are ignored.
        val id = uri.lastPathSegment?.toLongOrNull()
        rows.filter { id == null || it[MediaStore.MediaColumns._ID] == id }.forEach { row ->
            cursor.addRow(columns.map { row[it] }.toTypedArray())
        }
        return cursor
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        // Any other selection matches nothing and returns 0; only the first argument is compared
        // with each row's path.
        val matching = rows.filter { selection == "_data=?" && it[MediaStore.MediaColumns.DATA] == selectionArgs?.get(0) }
        // Given columns overwrite the row's values.
        matching.forEach { row -> values?.keySet()?.forEach { row[it] = values.get(it) } }
        return matching.size
    }

    override fun getType(uri: Uri): String = "video/mp4"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        val COLUMNS = arrayOf(
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.Video.VideoColumns.DURATION, MediaStore.MediaColumns.SIZE
        )
        val rows = ArrayList<HashMap<String, Any?>>()

        /**
         * The display name is the part after the last '/', so .../files/clip.mp4 gives clip.mp4;
         * both dates take one fixed value.
         */
        fun addVideo(id: Long, path: String, durationMs: Long, size: Long) {
            rows.add(
                hashMapOf(
                    MediaStore.MediaColumns._ID to id,
                    MediaStore.MediaColumns.DATA to path,
                    MediaStore.MediaColumns.DISPLAY_NAME to path.substringAfterLast('/'),
                    MediaStore.MediaColumns.DATE_ADDED to 1_700_000_000L,
                    MediaStore.MediaColumns.DATE_MODIFIED to 1_700_000_000L,
                    MediaStore.Video.VideoColumns.DURATION to durationMs,
                    MediaStore.MediaColumns.SIZE to size
                )
            )
        }
    }
}
