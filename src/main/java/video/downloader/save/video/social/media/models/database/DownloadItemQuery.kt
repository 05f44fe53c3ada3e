package video.downloader.save.video.social.media.models.database

import android.database.Cursor
import com.bumptech.glide.d_2
import app.actions.u2_2
import s1.a0_2
import s1.f0_2
import s1.o_2
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * The tracker is built once from the table names given here. The version counter starts at -1.
 */
class DownloadItemQuery(val __db: f0_2, val __supportDb: a0_2, vararg tableNames: String) : u2_2() {
    val tracker: o_2
    val version: AtomicInteger = AtomicInteger(-1)


    init {
        this.tracker = o_2(tableNames, u1.d_2(this))
    }

    companion object {
        // Reads every remaining row of the cursor into a download item
        @JvmStatic
        fun getDownloadItems(_cursor: Cursor): ArrayList<DownloadItem> {
            // Column positions are resolved once, before the loop, and every row below is read by
            // these positions.
            val _cursorIndexOfId: Int = d_2.o(_cursor, "id")
            val _cursorIndexOfLink: Int = d_2.o(_cursor, "link")
            val _cursorIndexOfFileLink: Int = d_2.o(_cursor, "fileLink")
            val _cursorIndexOfImageUrl: Int = d_2.o(_cursor, "imageUrl")
            val _cursorIndexOfThumbNailUrl: Int = d_2.o(_cursor, "thumbNailUrl")
            val _cursorIndexOfExt: Int = d_2.o(_cursor, "ext")
            val _cursorIndexOfFilename: Int = d_2.o(_cursor, "filename")
            val _cursorIndexOfAuthor: Int = d_2.o(_cursor, "author")
            val _cursorIndexOfTime: Int = d_2.o(_cursor, "time")
            val _cursorIndexOfDate: Int = d_2.o(_cursor, "date")
            val _cursorIndexOfStatus: Int = d_2.o(_cursor, "status")
            val _cursorIndexOfDownloadId: Int = d_2.o(_cursor, "downloadId")
            val _cursorIndexOfTotal: Int = d_2.o(_cursor, "total")
            val _cursorIndexOfProgress: Int = d_2.o(_cursor, "progress")
            val _cursorIndexOfWorkId: Int = d_2.o(_cursor, "workId")
            val _cursorIndexOfPostLink: Int = d_2.o(_cursor, "postLink")
            // Capacity comes from the full row count. If the cursor is already past some rows,
            // fewer items are added.
            val _result: ArrayList<DownloadItem> = ArrayList(_cursor.count)
            // moveToNext returns false after the last row, so an empty or exhausted cursor gives
            // an empty list.
            while (_cursor.moveToNext()) {
                val _item: DownloadItem
                // id, time, status, downloadId, total and progress are read with no null check.
                // For a SQL NULL, the Cursor implementation decides what comes back.
                val _tmpId: Int = _cursor.getInt(_cursorIndexOfId)
                val _tmpLink: String?
                if (_cursor.isNull(_cursorIndexOfLink)) {
                    _tmpLink = null
                } else {
                    _tmpLink = _cursor.getString(_cursorIndexOfLink)
                }
                val _tmpFileLink: String?
                if (_cursor.isNull(_cursorIndexOfFileLink)) {
                    _tmpFileLink = null
                } else {
                    _tmpFileLink = _cursor.getString(_cursorIndexOfFileLink)
                }
                val _tmpImageUrl: String?
                if (_cursor.isNull(_cursorIndexOfImageUrl)) {
                    _tmpImageUrl = null
                } else {
                    _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl)
                }
                val _tmpThumbNailUrl: String?
                if (_cursor.isNull(_cursorIndexOfThumbNailUrl)) {
                    _tmpThumbNailUrl = null
                } else {
                    _tmpThumbNailUrl = _cursor.getString(_cursorIndexOfThumbNailUrl)
                }
                val _tmpExt: String?
                if (_cursor.isNull(_cursorIndexOfExt)) {
                    _tmpExt = null
                } else {
                    _tmpExt = _cursor.getString(_cursorIndexOfExt)
                }
                val _tmpFilename: String?
                if (_cursor.isNull(_cursorIndexOfFilename)) {
                    _tmpFilename = null
                } else {
                    _tmpFilename = _cursor.getString(_cursorIndexOfFilename)
                }
                val _tmpAuthor: String?
                if (_cursor.isNull(_cursorIndexOfAuthor)) {
                    _tmpAuthor = null
                } else {
                    _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor)
                }
                val _tmpTime: Long = _cursor.getLong(_cursorIndexOfTime)
                val _tmpDate: String?
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmpDate = null
                } else {
                    _tmpDate = _cursor.getString(_cursorIndexOfDate)
                }
                val _tmpStatus: Int = _cursor.getInt(_cursorIndexOfStatus)
                val _tmpDownloadId: Long = _cursor.getLong(_cursorIndexOfDownloadId)
                val _tmpTotal: Long = _cursor.getLong(_cursorIndexOfTotal)
                val _tmpProgress: Long = _cursor.getLong(_cursorIndexOfProgress)
                val _tmpWorkId: String?
                if (_cursor.isNull(_cursorIndexOfWorkId)) {
                    _tmpWorkId = null
                } else {
                    _tmpWorkId = _cursor.getString(_cursorIndexOfWorkId)
                }
                val _tmpPostLink: String?
                if (_cursor.isNull(_cursorIndexOfPostLink)) {
                    _tmpPostLink = null
                } else {
                    _tmpPostLink = _cursor.getString(_cursorIndexOfPostLink)
                }
                // workId must be present. A NULL workId in any row throws NullPointerException
                // here, and the rows read so far are discarded with it.
                _item = DownloadItem(_tmpId, _tmpLink, _tmpFileLink, _tmpImageUrl, _tmpThumbNailUrl, _tmpExt, _tmpFilename, _tmpAuthor, _tmpTime, _tmpDate, _tmpStatus, _tmpDownloadId, _tmpTotal, _tmpProgress, _tmpWorkId!!, _tmpPostLink)
                _result.add(_item)
            }
            return _result
        }
    }
}
