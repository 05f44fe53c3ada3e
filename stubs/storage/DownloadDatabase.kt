// Stand-in for PRDownloader's download store (AppDbHelper); written for this app.
package storage

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.downloader.DownloadRequest
import java.io.File

/** Unfinished downloads: where their partial file lies and when they last ran. */
class DownloadDatabase(context: Context) : SQLiteOpenHelper(context, "prdownloader.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE downloads (id INTEGER PRIMARY KEY, url TEXT, temp_path TEXT, last_modified INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun save(request: DownloadRequest) {
        val values = ContentValues().apply {
            put("id", request.downloadId)
            put("url", request.url)
            put("temp_path", request.tempFile.absolutePath)
            put("last_modified", System.currentTimeMillis())
        }
        writableDatabase.insertWithOnConflict("downloads", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun remove(downloadId: Int) {
        writableDatabase.delete("downloads", "id = ?", arrayOf(downloadId.toString()))
    }

    /** Deletes the partial files, and the rows, of downloads that have not run for `days` days. */
    fun removeUnwanted(days: Int) {
        val before = System.currentTimeMillis() - days * DAY_MILLIS
        val paths = ArrayList<String>()
        readableDatabase.query("downloads", arrayOf("temp_path"), "last_modified <= ?", arrayOf(before.toString()), null, null, null)
            .use { cursor -> while (cursor.moveToNext()) paths.add(cursor.getString(0)) }
        paths.forEach { File(it).delete() }
        writableDatabase.delete("downloads", "last_modified <= ?", arrayOf(before.toString()))
    }

    private companion object {
        const val DAY_MILLIS = 24L * 60 * 60 * 1000
    }
}
