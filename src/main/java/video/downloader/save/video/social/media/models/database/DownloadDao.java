/*
 * Reads and writes download records and per-file progress rows in a Room database. Every blocking
 * method first calls Room's guard against running inside a suspending transaction. Most blocking
 * methods then wrap their work in a transaction and hand back any pooled query or shared statement
 * in a finally block. Writes go through the insertion and delete/update adapters, whose mode
 * numbers pick the entity and SQL, or through prebuilt DownloadQueryStatement objects bound with
 * positional arguments. Reads either return a value at once or return LiveData that Room's
 * invalidation tracker refreshes when the named table changes.
 */
package video.downloader.save.video.social.media.models.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;
import java.util.concurrent.Callable;

public final class DownloadDao {
    /**
     * The single database every method uses; FileProgressQuery also reaches it through its dao
     * reference.
     */
    public final RoomDatabase database;
    public final ItemInsertionAdapter insertItemAdapter;
    public final ItemInsertionAdapter insertProgressAdapter;
    /**
     * deleteItemAdapter binds only the id, while updateItemAdapter binds every column and then the
     * id again for its WHERE clause.
     */
    public final ItemDeleteUpdateAdapter deleteItemAdapter;
    public final ItemDeleteUpdateAdapter updateItemAdapter;
    /**
     * Each shared statement is acquired for one call, bound, executed and then passed back through
     * release.
     */
    public final DownloadQueryStatement resetProgressStatement;
    public final DownloadQueryStatement deleteProgressStatement;
    public final DownloadQueryStatement updateProgressStatement;
    public final DownloadQueryStatement deleteAllStatement;
    public final DownloadQueryStatement clearStatement;
    public final DownloadQueryStatement pauseAllStatement;
    public final DownloadQueryStatement resumeAllStatement;
    public final DownloadQueryStatement downloadStatusStatement;
    public final DownloadQueryStatement downloadFlagStatement;

    public DownloadDao(RoomDatabase db) {
        database = db;
        insertItemAdapter = new ItemInsertionAdapter(db, 0);
        insertProgressAdapter = new ItemInsertionAdapter(db, 1);
        deleteItemAdapter = new ItemDeleteUpdateAdapter(db, 0);
        // Constructed but not kept.
        new ItemDeleteUpdateAdapter(db, 1);
        updateItemAdapter = new ItemDeleteUpdateAdapter(db, 2);
        resetProgressStatement = new DownloadQueryStatement(db, 5);
        deleteProgressStatement = new DownloadQueryStatement(db, 6);
        updateProgressStatement = new DownloadQueryStatement(db, 7);
        deleteAllStatement = new DownloadQueryStatement(db, 8);
        clearStatement = new DownloadQueryStatement(db, 0);
        pauseAllStatement = new DownloadQueryStatement(db, 1);
        resumeAllStatement = new DownloadQueryStatement(db, 2);
        downloadStatusStatement = new DownloadQueryStatement(db, 3);
        downloadFlagStatement = new DownloadQueryStatement(db, 4);
    }

    /**
     * Returns the first row with status 0, or null when no row has that status; with no ORDER BY,
     * SQL does not define which of several such rows comes first.
     */
    public final DownloadItem currentItem() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("Select * from DatabaseDownloadItem where status=0", 0);
        RoomDatabase db = database;
        // Room's check that this blocking read is not made from inside a suspending transaction.
        db.assertNotSuspendingTransaction();
        // Nothing is written here, so ending the transaction without marking it successful only
        // discards the read.
        db.beginTransaction();
        DownloadItem item;
        try {
            Cursor cursor = DBUtil.query(db, query, false, null);
            try {
                // Indexes are looked up by name, so the column order of SELECT * does not matter,
                // but a missing column makes the lookup throw.
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int linkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "link");
                int fileLinkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileLink");
                int imageUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "imageUrl");
                int thumbNailUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbNailUrl");
                int extIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext");
                int filenameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "filename");
                int authorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "author");
                int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                int downloadIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadId");
                int totalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total");
                int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                int workIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "workId");
                int postLinkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "postLink");
                item = null;
                // Only the first row is read; item stays null for an empty result.
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(idIndex);
                    // Each string column is checked for NULL so that a missing value reaches
                    // DownloadItem as null.
                    String link = cursor.isNull(linkIndex) ? null : cursor.getString(linkIndex);
                    String fileLink = cursor.isNull(fileLinkIndex) ? null : cursor.getString(fileLinkIndex);
                    String imageURL = cursor.isNull(imageUrlIndex) ? null : cursor.getString(imageUrlIndex);
                    String thumbNail = cursor.isNull(thumbNailUrlIndex) ? null : cursor.getString(thumbNailUrlIndex);
                    String ext = cursor.isNull(extIndex) ? null : cursor.getString(extIndex);
                    String filename = cursor.isNull(filenameIndex) ? null : cursor.getString(filenameIndex);
                    String author = cursor.isNull(authorIndex) ? null : cursor.getString(authorIndex);
                    long time = cursor.getLong(timeIndex);
                    String date = cursor.isNull(dateIndex) ? null : cursor.getString(dateIndex);
                    int status = cursor.getInt(statusIndex);
                    long downloadId = cursor.getLong(downloadIdIndex);
                    long total = cursor.getLong(totalIndex);
                    long progress = cursor.getLong(progressIndex);
                    String workId = cursor.isNull(workIdIndex) ? null : cursor.getString(workIdIndex);
                    String postLink = cursor.isNull(postLinkIndex) ? null : cursor.getString(postLinkIndex);
                    // The arguments follow the same order as the column lookups above.
                    item = new DownloadItem(id, link, fileLink, imageURL, thumbNail, ext, filename, author, time, date, status, downloadId, total, progress, workId, postLink);
                }
                // Marked successful only after the row is mapped; an exception before this point
                // leaves endTransaction to roll back.
                db.setTransactionSuccessful();
            }
            finally {
                // The cursor is closed and the query returned to Room's pool whether or not
                // mapping threw, so the query must not be touched afterwards.
                cursor.close();
                query.release();
            }
        }
        finally {
            // endTransaction sits in the outer finally so it still runs when DBUtil.query itself
            // throws.
            db.endTransaction();
        }
        return item;
    }

    /**
     * Emits only FileProgress rows with status 1, refreshed on each change to that table. The true
     * flag runs the read inside a transaction, and FileProgressQuery opens its own nested one. The
     * query is released by FileProgressQuery.finalize, not here.
     */
    public final LiveData<List<FileProgress>> observeFileProgress() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM FileProgress where status = 1", 0);
        return database.getInvalidationTracker().createLiveData(new String[]
                {"FileProgress"}, true, new FileProgressQuery(this, query, 0));
    }

    /**
     * Counts rows whose status is not 1; a NULL status compares as unknown in SQL and is not
     * counted. Example: statuses 0, 1, 2, 1 give 2.
     */
    public final int countUnfinished() {
        int count = 0;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("Select count(*) from DatabaseDownloadItem where status !=1", 0);
        RoomDatabase db = database;
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            Cursor cursor = DBUtil.query(db, query, false, null);
            try {
                // count(*) yields one row even for an empty table, where it reads 0.
                if (cursor.moveToFirst())
                    count = cursor.getInt(0);
                db.setTransactionSuccessful();
            }
            finally {
                cursor.close();
                query.release();
            }
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Runs clearStatement once with no arguments inside a transaction; the statement is acquired
     * before the transaction begins.
     */
    public final void deleteAll() {
        RoomDatabase db = database;
        db.assertNotSuspendingTransaction();
        DownloadQueryStatement statement = clearStatement;
        SupportSQLiteStatement boundStatement = statement.acquire();
        db.beginTransaction();
        try {
            boundStatement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Released after endTransaction, so the shared statement goes back even when execution
            // throws.
            statement.release(boundStatement);
        }
    }

    /**
     * Rewrites every column of the row whose id equals that of inserted. When no row matches,
     * nothing changes and no error is raised. The adapter's acquire, bind, execute and release
     * steps are done by hand inside the transaction.
     */
    public final void updateItem(DownloadItem inserted) {
        RoomDatabase db = database;
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            ItemDeleteUpdateAdapter itemDeleteUpdateAdapter = updateItemAdapter;
            SupportSQLiteStatement statement = itemDeleteUpdateAdapter.acquire();
            try {
                itemDeleteUpdateAdapter.bind(statement, inserted);
                statement.executeUpdateDelete();
            } finally {
                // Released in the inner finally so the statement is returned before the
                // transaction ends, even on failure.
                itemDeleteUpdateAdapter.release(statement);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The adapter sends an id of 0 as NULL and replaces on a key clash, so this one call both adds
     * and overwrites rows; the new row id is not returned.
     */
    public final void insertItem(DownloadItem item) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertItemAdapter.insert(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Same insert-or-replace rule as insertItem, keyed on the progress row's itemId.
     */
    public final void insertProgress(FileProgress progress) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertProgressAdapter.insert(progress);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Only the item's id is bound; its other fields are ignored, and a missing row is not an
     * error.
     */
    public final void delete(DownloadItem item) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deleteItemAdapter.handle(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Marks paused the row of this engine download id. */
    public final void updateDownloadStatus(String downloadId) {
        // The string is bound to parameter 1 before the transaction starts; a null downloadId
        // would make bindString throw.
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = downloadStatusStatement.acquire();
        statement.bindString(1, downloadId);
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            downloadStatusStatement.release(statement);
        }
    }

    /** Queues the row with this id again. */
    public final void updateDownloadFlag(int id) {
        // The int id is widened to long and bound as parameter 1.
        execute(downloadFlagStatement, id);
    }

    /** Queues every paused row again. */
    public final void resumeDownloads() {
        // Runs with no bound arguments.
        execute(resumeAllStatement);
    }

    /**
     * Binds args to positions 1 to n in order, then runs the statement once inside a transaction;
     * an unbound placeholder is treated as NULL by SQLite.
     */
    private void execute(DownloadQueryStatement sharedStatement, long... args) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = sharedStatement.acquire();
        // Positions are one-based, hence i + 1. Example: execute(s, 7) binds 7 at position 1.
        for (int i = 0; i < args.length; i++)
            statement.bindLong(i + 1, args[i]);
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The statement is released after the transaction ends, on success or failure.
            sharedStatement.release(statement);
        }
    }

    /** The id of the newest row, 0 when the table is empty. */
    public final int getLatestDownloadId() {
        // A single read with no transaction. Example: ids 3, 9 and 5 give 9.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM DatabaseDownloadItem ORDER BY id DESC LIMIT 1", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /** Every row, newest first. */
    public final List<DownloadItem> getDownloads() {
        // Rows with equal time come back in no defined order relative to each other; no
        // transaction is opened.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM DatabaseDownloadItem order by time DESC", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // The cursor is closed and the query released only after mapping returns.
            return DownloadItemQuery.getDownloadItems(cursor);
        } finally {
            cursor.close();
            query.release();
        }
    }

    /** Every row, newest first, read again whenever the table changes. */
    public final LiveData<List<DownloadItem>> getAllDownloads() {
        // inTransaction is false, so each refresh reads without a transaction, unlike the other
        // two LiveData methods.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM DatabaseDownloadItem order by time DESC", 0);
        return database.getInvalidationTracker().createLiveData(new String[]{"DatabaseDownloadItem"}, false, new Callable<List<DownloadItem>>() {
            @Override
            public List<DownloadItem> call() {
                // Runs on every invalidation of DatabaseDownloadItem and reuses the same query, so
                // only the cursor is closed here.
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    return DownloadItemQuery.getDownloadItems(cursor);
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /** The ids of all rows, read again whenever the table changes. */
    public final LiveData<List<Integer>> getDownloadItemID() {
        // Mode 1 of FileProgressQuery maps the single id column and keeps a NULL as a null
        // element.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM DatabaseDownloadItem", 0);
        return database.getInvalidationTracker().createLiveData(new String[]
                {"DatabaseDownloadItem"}, true, new FileProgressQuery(this, query, 1));
    }

    /** updateItem under the name the download callbacks use. */
    public final void update(DownloadItem item) {
        updateItem(item);
    }
}
