package video.downloader.save.video.social.media.models.database;

import android.database.Cursor;

import androidx.work.t;

import s1.a0_2;
import s1.f0_2;
import s1.h0_2;

/**
 * Holds one adapter or statement per write operation, all built on the same database, plus query
 * methods that open and close their own cursors.
 */
public final class DownloadDao {
    public final a0_2 database;
    public final ItemInsertionAdapter insertItemAdapter;
    public final ItemInsertionAdapter insertProgressAdapter;
    public final ItemDeleteUpdateAdapter deleteItemAdapter;
    public final ItemDeleteUpdateAdapter updateItemAdapter;
    public final DownloadQueryStatement resetProgressStatement;
    public final DownloadQueryStatement deleteProgressStatement;
    public final DownloadQueryStatement updateProgressStatement;
    public final DownloadQueryStatement deleteAllStatement;
    public final DownloadQueryStatement clearStatement;
    public final DownloadQueryStatement countStatement;
    public final DownloadQueryStatement pendingStatement;

    public DownloadDao(a0_2 db) {
        database = db;
        insertItemAdapter = new ItemInsertionAdapter(db, 0);
        insertProgressAdapter = new ItemInsertionAdapter(db, 1);
        deleteItemAdapter = new ItemDeleteUpdateAdapter(db, 0);
        // Constructed but not kept.
        new ItemDeleteUpdateAdapter(db, 1);
        updateItemAdapter = new ItemDeleteUpdateAdapter(db, 2);
        // The second argument chooses which statement each DownloadQueryStatement holds, so
        // changing a number changes what that field runs.
        resetProgressStatement = new DownloadQueryStatement(db, 5);
        deleteProgressStatement = new DownloadQueryStatement(db, 6);
        updateProgressStatement = new DownloadQueryStatement(db, 7);
        deleteAllStatement = new DownloadQueryStatement(db, 8);
        clearStatement = new DownloadQueryStatement(db, 0);
        countStatement = new DownloadQueryStatement(db, 1);
        pendingStatement = new DownloadQueryStatement(db, 2);
        // Constructed but not kept.
        new DownloadQueryStatement(db, 3);
        new DownloadQueryStatement(db, 4);
    }

    /**
     * Returns the first row with status 0, or null when there is none. Any further matching rows
     * are ignored.
     */
    public final DownloadItem getPendingItem() {
        f0_2 query = t.r(0, "Select * from DatabaseDownloadItem where status=0");
        a0_2 db = database;
        db.b();
        db.c();
        DownloadItem item;
        try {
            Cursor cursor = com.bumptech.glide.e_2.L(db, query);
            try {
                // Columns are found by name because the query selects *, so their position is not
                // fixed here.
                int idIndex = com.bumptech.glide.d_2.o(cursor, "id");
                int linkIndex = com.bumptech.glide.d_2.o(cursor, "link");
                int fileLinkIndex = com.bumptech.glide.d_2.o(cursor, "fileLink");
                int imageUrlIndex = com.bumptech.glide.d_2.o(cursor, "imageUrl");
                int thumbNailUrlIndex = com.bumptech.glide.d_2.o(cursor, "thumbNailUrl");
                int extIndex = com.bumptech.glide.d_2.o(cursor, "ext");
                int filenameIndex = com.bumptech.glide.d_2.o(cursor, "filename");
                int authorIndex = com.bumptech.glide.d_2.o(cursor, "author");
                int timeIndex = com.bumptech.glide.d_2.o(cursor, "time");
                int dateIndex = com.bumptech.glide.d_2.o(cursor, "date");
                int statusIndex = com.bumptech.glide.d_2.o(cursor, "status");
                int downloadIdIndex = com.bumptech.glide.d_2.o(cursor, "downloadId");
                int totalIndex = com.bumptech.glide.d_2.o(cursor, "total");
                int progressIndex = com.bumptech.glide.d_2.o(cursor, "progress");
                int workIdIndex = com.bumptech.glide.d_2.o(cursor, "workId");
                int postLinkIndex = com.bumptech.glide.d_2.o(cursor, "postLink");
                item = null;
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(idIndex);
                    // String columns are checked with isNull so that NULL stays null; numeric
                    // columns are read directly.
                    String link = cursor.isNull(linkIndex) ? null : cursor.getString(linkIndex);
                    String fileLink = cursor.isNull(fileLinkIndex) ? null : cursor.getString(fileLinkIndex);
                    String imageURL = cursor.isNull(imageUrlIndex) ? null : cursor.getString(imageUrlIndex);
                    String thumbNail = cursor.isNull(thumbNailUrlIndex) ? null : cursor.getString(thumbNailUrlIndex);
                    String ext = cursor.isNull(extIndex) ? null : cursor.getString(extIndex);
                    String filename = cursor.isNull(filenameIndex) ? null : cursor.getString(filenameIndex);
                    String author = cursor.isNull(authorIndex) ? null : cursor.getString(authorIndex);
                    // time, downloadId, total and progress are read as long, while id and status
                    // are read as int.
                    long time = cursor.getLong(timeIndex);
                    String date = cursor.isNull(dateIndex) ? null : cursor.getString(dateIndex);
                    int status = cursor.getInt(statusIndex);
                    long downloadId = cursor.getLong(downloadIdIndex);
                    long total = cursor.getLong(totalIndex);
                    long progress = cursor.getLong(progressIndex);
                    String workId = cursor.isNull(workIdIndex) ? null : cursor.getString(workIdIndex);
                    String postLink = cursor.isNull(postLinkIndex) ? null : cursor.getString(postLinkIndex);
                    item = new DownloadItem(id, link, fileLink, imageURL, thumbNail, ext, filename, author, time, date, status, downloadId, total, progress, workId, postLink);
                }
                db.o();
            }
            finally {
                // The query is released next to the cursor, before k() runs in the outer finally.
                cursor.close();
                query.release();
            }
        }
        finally {
            db.k();
        }
        return item;
    }

    /**
     * Passes the FileProgress table name with a mode-0 FileProgressQuery, so the results are
     * FileProgress lists of rows with status 1.
     */
    public final h0_2 observeFileProgress() {
        f0_2 query = t.r(0, "SELECT * FROM FileProgress where status = 1");
        return database.e.b(new String[]
                {"FileProgress"}, true, new FileProgressQuery(this, query, 0));
    }

    public final int countUnfinished() {
        int count = 0;
        // count(*) always yields one row. Rows whose status is NULL are not counted, because NULL
        // != 1 is not true.
        f0_2 query = t.r(0, "Select count(*) from DatabaseDownloadItem where status !=1");
        a0_2 db = database;
        db.b();
        db.c();
        try {
            Cursor cursor = com.bumptech.glide.e_2.L(db, query);
            try {
                // count stays 0 if the cursor has no row.
                if (cursor.moveToFirst())
                    count = cursor.getInt(0);
                db.o();
            }
            finally {
                cursor.close();
                query.release();
            }
        } finally {
            db.k();
        }
        return count;
    }

    public final void deleteAll() {
        a0_2 db = database;
        db.b();
        DownloadQueryStatement statement = clearStatement;
        // The bound statement is taken before c() and handed back through p() after k(), even when
        // F() throws.
        y1.h_2 boundStatement = statement.c();
        db.c();
        try {
            boundStatement.F();
            db.o();
        } finally {
            db.k();
            statement.p(boundStatement);
        }
    }

    public final void updateItem(DownloadItem inserted) {
        a0_2 db = database;
        db.b();
        db.c();
        try {
            ItemDeleteUpdateAdapter itemDeleteUpdateAdapter = updateItemAdapter;
            y1.h_2 statement = itemDeleteUpdateAdapter.c();
            try {
                // The statement goes back through p() before o() is reached. On an exception o()
                // is skipped and k() still runs.
                itemDeleteUpdateAdapter.s(statement, inserted);
                statement.F();
            } finally {
                itemDeleteUpdateAdapter.p(statement);
            }
            db.o();
        } finally {
            db.k();
        }
    }
}
