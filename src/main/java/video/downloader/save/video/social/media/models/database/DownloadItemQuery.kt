/*
 * Pages the rows of a wrapped RoomSQLiteQuery into DownloadItem lists, keyed by row offset. Each
 * load runs on the database's query executor. It counts the query's rows and reads a LIMIT/OFFSET
 * slice inside one transaction, then maps the cursor through getDownloadItems. The count is
 * swapped into version. A later append or prepend that finds a different count returns Invalid, as
 * does any load after invalidate has fired through the table observer, so the pager starts over.
 */
package video.downloader.save.video.social.media.models.database

import android.database.Cursor
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

class DownloadItemQuery(val __db: RoomSQLiteQuery, val __supportDb: RoomDatabase, vararg tableNames: String) : PagingSource<Int, DownloadItem>() {
    /**
     * Built with the given table names and with this source's invalidate as its callback.
     */
    val tracker: TableObserver
    val version: AtomicInteger = AtomicInteger(-1)


    init {
        this.tracker = TableObserver(tableNames, ::invalidate)
    }

    /** Keys are row offsets; version holds the row count the last load saw (-1 before any). */
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, DownloadItem> =
        withContext(__supportDb.queryExecutor.asCoroutineDispatcher()) {
            tracker.registerIfNecessary(__supportDb)
            // Brings the invalidation tracker up to date synchronously, so changes that are
            // already committed reach observers before the invalid check below.
            __supportDb.invalidationTracker.refreshVersionsSync()
            val key = params.key ?: 0
            // A prepend key marks the end of the wanted range: key 20 with loadSize 30 gives
            // offset 0 and limit 20, so rows 0 to 19 are read and never overlap the page that
            // starts at 20. Append and refresh read loadSize rows from the key: key 40 with
            // loadSize 20 reads rows 40 to 59.
            val offset = if (params is LoadParams.Prepend) maxOf(0, key - params.loadSize) else key
            val limit = if (params is LoadParams.Prepend) key - offset else params.loadSize
            val rows: List<DownloadItem>
            val count: Int
            // The count and the slice share one transaction, so the count describes the same data
            // the slice came from.
            __supportDb.beginTransaction()
            try {
                count = countRows()
                rows = loadRows(limit, offset)
                __supportDb.setTransactionSuccessful()
            } finally {
                __supportDb.endTransaction()
            }
            // Stores this count for the next load and returns the previous one, which is -1 before
            // the first load.
            val lastCount = version.getAndSet(count)
            // Refresh loads skip the count comparison, so the first load passes even though the
            // previous value is -1. An append or prepend whose count has moved returns Invalid
            // because its offsets no longer line up.
            if (invalid || (params !is LoadParams.Refresh && lastCount != count)) {
                LoadResult.Invalid()
            } else {
                // With offset 40, 20 rows and count 100, prevKey is 40, nextKey is 60, and there
                // are 40 items before and 40 after. With count 55 only 15 rows come back, so next
                // is 55 and nextKey is null. Offset 0 gives no prevKey.
                val next = offset + rows.size
                LoadResult.Page(
                    rows,
                    if (offset <= 0) null else offset,
                    if (next >= count) null else next,
                    offset,
                    maxOf(0, count - next),
                )
            }
        }

    /**
     * Centres the refresh window on the anchor: anchor 50 with initialLoadSize 30 gives key 35. No
     * anchor gives null, which load turns into offset 0.
     */
    override fun getRefreshKey(state: PagingState<Int, DownloadItem>): Int? =
        state.anchorPosition?.let { maxOf(0, it - state.config.initialLoadSize / 2) }

    private fun countRows(): Int {
        // The original SQL becomes a subquery, so its arguments copy over at the same positions.
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM ( ${__db.sql} )", __db.argCount)
        query.copyArgumentsFrom(__db)
        val cursor = query(__supportDb, query, false, null)
        try {
            // A cursor with no row yields a count of 0.
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            // Runs even if reading throws, closing the cursor and handing the query back to Room's
            // pool.
            cursor.close()
            query.release()
        }
    }

    private fun loadRows(limit: Int, offset: Int): List<DownloadItem> {
        val args = __db.argCount
        // LIMIT and OFFSET take the two slots after the original arguments; with argCount 2 they
        // bind at positions 3 and 4.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM ( ${__db.sql} ) LIMIT ? OFFSET ?", args + 2)
        query.copyArgumentsFrom(__db)
        query.bindLong(args + 1, limit.toLong())
        query.bindLong(args + 2, offset.toLong())
        val cursor = query(__supportDb, query, false, null)
        try {
            return getDownloadItems(cursor)
        } finally {
            cursor.close()
            query.release()
        }
    }

    companion object {
        // Reads every remaining row of the cursor into a download item
        @JvmStatic
        fun getDownloadItems(_cursor: Cursor): ArrayList<DownloadItem> {
            // Each lookup throws when its column is absent, so a cursor that lacks any of these
            // sixteen columns fails before any row is read.
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfLink: Int = getColumnIndexOrThrow(_cursor, "link")
            val _cursorIndexOfFileLink: Int = getColumnIndexOrThrow(_cursor, "fileLink")
            val _cursorIndexOfImageUrl: Int = getColumnIndexOrThrow(_cursor, "imageUrl")
            val _cursorIndexOfThumbNailUrl: Int = getColumnIndexOrThrow(_cursor, "thumbNailUrl")
            val _cursorIndexOfExt: Int = getColumnIndexOrThrow(_cursor, "ext")
            val _cursorIndexOfFilename: Int = getColumnIndexOrThrow(_cursor, "filename")
            val _cursorIndexOfAuthor: Int = getColumnIndexOrThrow(_cursor, "author")
            val _cursorIndexOfTime: Int = getColumnIndexOrThrow(_cursor, "time")
            val _cursorIndexOfDate: Int = getColumnIndexOrThrow(_cursor, "date")
            val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
            val _cursorIndexOfDownloadId: Int = getColumnIndexOrThrow(_cursor, "downloadId")
            val _cursorIndexOfTotal: Int = getColumnIndexOrThrow(_cursor, "total")
            val _cursorIndexOfProgress: Int = getColumnIndexOrThrow(_cursor, "progress")
            val _cursorIndexOfWorkId: Int = getColumnIndexOrThrow(_cursor, "workId")
            val _cursorIndexOfPostLink: Int = getColumnIndexOrThrow(_cursor, "postLink")
            // The capacity comes from the cursor's total row count, which can exceed what remains
            // if the cursor was already advanced.
            val _result: ArrayList<DownloadItem> = ArrayList(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: DownloadItem
                // id, time, status, downloadId, total and progress are read without a null check;
                // every other column maps SQL NULL to a Kotlin null.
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
                // The !! throws NullPointerException when a row's workId is NULL, which ends the
                // whole read.
                _item = DownloadItem(_tmpId, _tmpLink, _tmpFileLink, _tmpImageUrl, _tmpThumbNailUrl, _tmpExt, _tmpFilename, _tmpAuthor, _tmpTime, _tmpDate, _tmpStatus, _tmpDownloadId, _tmpTotal, _tmpProgress, _tmpWorkId!!, _tmpPostLink)
                _result.add(_item)
            }
            return _result
        }
    }
}
