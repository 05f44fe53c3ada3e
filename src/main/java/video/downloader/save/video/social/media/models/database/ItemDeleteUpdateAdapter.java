/*
 * Gives Room's delete-or-update adapter the SQL and bindings for one of three operations, fixed by
 * the mode passed at construction. Room builds a statement from createQuery, calls bind with the
 * entity and executes it. DownloadDao.updateItem performs those steps itself. bindEntity fills the
 * parameters for both DownloadItem forms.
 */
package video.downloader.save.video.social.media.models.database;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

// Mode 0 deletes a DownloadItem, mode 1 deletes a FileProgress, any other mode updates a DownloadItem.
public final class ItemDeleteUpdateAdapter extends EntityDeletionOrUpdateAdapter<Object> {
    /**
     * bind, bindEntity and createQuery all switch on it, so each SQL form gets exactly the
     * parameters it declares.
     */
    public final int mode;

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        switch (mode) {
            case 0: {
                bindEntity(statement, (DownloadItem) entity);
                return;
            }
            case 1: {
                // itemId is the value stored in FileProgress's id column, so this removes that
                // row.
                statement.bindLong(1, ((FileProgress) entity).itemId);
                return;
            }
            default: {
                bindEntity(statement, (DownloadItem) entity);
                return;
            }
        }
    }

    /**
     * Mode 0 binds only the key for the DELETE; other modes fill all 17 UPDATE parameters in
     * column order.
     */
    public final void bindEntity(SupportSQLiteStatement statement, DownloadItem item) {
        switch (mode) {
            case 0: {
                statement.bindLong(1, item.getId());
                return;
            }
            default: {
                statement.bindLong(1, item.getId());
                // Nullable strings take bindNull because the platform's bindString rejects null.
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
                // Numeric fields at positions 9 and 11 to 14 are bound directly, with no null
                // branch.
                statement.bindLong(9, item.getTime());
                String date = item.getDate();
                if (date == null)
                    statement.bindNull(10);
                else
                    statement.bindString(10, date);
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
                // Parameter 17 is the WHERE key and repeats the id bound at position 1, so an
                // update rewrites the row in place and never moves it to another id.
                statement.bindLong(17, item.getId());
                return;
            }
        }
    }

    @Override
    public final String createQuery() {
        switch (mode) {
            case 0: {
                return "DELETE FROM `DatabaseDownloadItem` WHERE `id` = ?";
            }
            case 1: {
                // The id column here holds FileProgress.itemId.
                return "DELETE FROM `FileProgress` WHERE `id` = ?";
            }
            default: {
                // OR ABORT stops only this statement on a constraint failure and undoes its own
                // changes, leaving the surrounding transaction to the caller.
                return "UPDATE OR ABORT `DatabaseDownloadItem` SET `id` = ?,`link` = ?,`fileLink` = ?,`imageUrl` = ?,`thumbNailUrl` = ?,`ext` = ?,`filename` = ?,`author` = ?,`time` = ?,`date` = ?,`status` = ?,`downloadId` = ?,`total` = ?,`progress` = ?,`workId` = ?,`postLink` = ? WHERE `id` = ?";
            }
        }
    }

    /**
     * mode is not checked; any value other than 0 or 1 produces the update form.
     */
    public ItemDeleteUpdateAdapter(RoomDatabase database, int mode) {
        super(database);
        this.mode = mode;
    }
}
