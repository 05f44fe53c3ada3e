/*
 * Runs a pooled Room query inside a transaction and turns its cursor into a list for the LiveData
 * that DownloadDao builds. Room's invalidation tracker calls call on each change to the watched
 * table, so the same query object runs many times. It is released only in finalize, once the
 * callable is collected.
 */
package video.downloader.save.video.social.media.models.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

// Mode 0 reads FileProgress rows; any other mode reads the first column as nullable integers.
public final class FileProgressQuery implements Callable {
    /**
     * Fixed at construction: observeFileProgress passes 0, and getDownloadItemID passes 1.
     */
    public final int mode;
    /**
     * Owned by this callable from construction until finalize; it is not released after each run.
     */
    public final RoomSQLiteQuery statement;
    /**
     * Only its database field is used.
     */
    public final DownloadDao dao;

    /**
     * Each branch runs the query in its own transaction, marks it successful only after every row
     * is read, and closes the cursor even on failure. The statement stays acquired for the next
     * run.
     */
    public final ArrayList query() {
        switch (mode) {
            case 0: {
                RoomDatabase db = dao.database;
                db.beginTransaction();
                try {
                    Cursor cursor = DBUtil.query(db, statement, false, null);
                    try {
                        // These lookups throw unless the query selects columns named id, status
                        // and fileId.
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                        int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileId");
                        // Sized from the row count; an empty result gives an empty list, not null.
                        ArrayList progressList = new ArrayList<FileProgress>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            FileProgress progress = new FileProgress();
                            // The id column fills itemId, matching how ItemInsertionAdapter writes
                            // itemId into id.
                            progress.itemId = cursor.getInt(idIndex);
                            progress.status = cursor.getInt(statusIndex);
                            progress.fileId = cursor.getInt(fileIdIndex);
                            progressList.add(progress);
                        }
                        db.setTransactionSuccessful();
                        return progressList;
                    }
                    finally {
                        cursor.close();
                    }
                }
                finally {
                    db.endTransaction();
                }
            }
            default: {
                RoomDatabase db = dao.database;
                db.beginTransaction();
                try {
                    Cursor cursor = DBUtil.query(db, statement, false, null);
                    try {
                        ArrayList values = new ArrayList<Integer>(cursor.getCount());
                        while (cursor.moveToNext())
                            values.add(cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0)));
                        db.setTransactionSuccessful();
                        return values;
                    }
                    finally {
                        cursor.close();
                    }
                }
                finally {
                    db.endTransaction();
                }
            }
        }
    }

    @Override
    public final Object call() {
        switch (mode) {
            case 0: {
                return query();
            }
            default: {
                return query();
            }
        }
    }

    @Override
    public final void finalize() {
        switch (mode) {
            case 0: {
                statement.release();
                return;
            }
            default: {
                statement.release();
                return;
            }
        }
    }

    public FileProgressQuery(DownloadDao dao, RoomSQLiteQuery statement, int mode) {
        this.mode = mode;
        this.dao = dao;
        this.statement = statement;
    }
}
