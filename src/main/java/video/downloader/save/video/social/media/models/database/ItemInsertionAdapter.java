/*
 * Gives Room's insertion adapter an INSERT OR REPLACE statement and its bindings, with mode
 * choosing the entity. EntityInsertionAdapter.insert builds the statement from createQuery, calls
 * bind with the entity and executes it. DownloadDao.insertItem and insertProgress call it inside a
 * transaction.
 */
package video.downloader.save.video.social.media.models.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

// Mode 0 inserts DownloadItem rows; any other mode inserts FileProgress rows.
public final class ItemInsertionAdapter extends EntityInsertionAdapter<Object> {
    /**
     * Read by both bind and createQuery, so the entity cast and the SQL always match.
     */
    public final int mode;

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        switch (mode) {
            case 0: {
                DownloadItem item = (DownloadItem) entity;
                // nullif in the SQL turns an id of 0 into NULL, which SQLite replaces with a fresh
                // rowid when id is an integer primary key. Any other id is kept. Example: id 0
                // inserts a new row, while id 5 replaces row 5.
                statement.bindLong(1, item.getId());
                // Nullable strings take bindNull because bindString rejects null.
                String link = item.getLink();
                if (link == null)
                    statement.bindNull(2);
                else
                    statement.bindString(2, link);
                String fileLink = item.getFileLink();
                if (fileLink == null)
                    statement.bindNull(3);
                else
                    statement.bindString(3, fileLink);
                String imageUrl = item.getImageUrl();
                if (imageUrl == null)
                    statement.bindNull(4);
                else
                    statement.bindString(4, imageUrl);
                String thumbNailUrl = item.getThumbNailUrl();
                if (thumbNailUrl == null)
                    statement.bindNull(5);
                else
                    statement.bindString(5, thumbNailUrl);
                String ext = item.getExt();
                if (ext == null)
                    statement.bindNull(6);
                else
                    statement.bindString(6, ext);
                String filename = item.getFilename();
                if (filename == null)
                    statement.bindNull(7);
                else
                    statement.bindString(7, filename);
                String author = item.getAuthor();
                if (author == null)
                    statement.bindNull(8);
                else
                    statement.bindString(8, author);
                statement.bindLong(9, item.getTime());
                String date = item.getDate();
                if (date == null)
                    statement.bindNull(10);
                else
                    statement.bindString(10, date);
                // Status 0 is what DownloadDao.currentItem selects, and status 1 is what
                // countUnfinished leaves out.
                statement.bindLong(11, item.getStatus());
                statement.bindLong(12, item.getDownloadId());
                statement.bindLong(13, item.getTotal());
                statement.bindLong(14, item.getProgress());
                String workId = item.getWorkId();
                if (workId == null)
                    statement.bindNull(15);
                else
                    statement.bindString(15, workId);
                String postLink = item.getPostLink();
                if (postLink == null)
                    statement.bindNull(16);
                else
                    statement.bindString(16, postLink);
                return;
            }
            default: {
                // itemId fills the id column, followed by status and fileId.
                FileProgress progress = (FileProgress) entity;
                statement.bindLong(1, progress.itemId);
                statement.bindLong(2, progress.status);
                statement.bindLong(3, progress.fileId);
                return;
            }
        }
    }

    @Override
    public final String createQuery() {
        switch (mode) {
            case 0: {
                // OR REPLACE deletes any row whose key clashes before inserting, so re-inserting
                // an item rewrites all its columns instead of failing.
                return "INSERT OR REPLACE INTO `DatabaseDownloadItem` (`id`,`link`,`fileLink`,`imageUrl`,`thumbNailUrl`,`ext`,`filename`,`author`,`time`,`date`,`status`,`downloadId`,`total`,`progress`,`workId`,`postLink`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
            default: {
                // The same rule applies here: a FileProgress key of 0 becomes NULL.
                return "INSERT OR REPLACE INTO `FileProgress` (`id`,`status`,`fileId`) VALUES (nullif(?, 0),?,?)";
            }
        }
    }

    /**
     * mode is not checked; any nonzero value selects the FileProgress form.
     */
    public ItemInsertionAdapter(RoomDatabase database, int mode) {
        super(database);
        this.mode = mode;
    }
}
