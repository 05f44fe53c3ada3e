package video.downloader.save.video.social.media.models.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * The DAO's update and delete statements; mode picks the SQL (see the fields of DownloadDao).
 * Status values: 0 queued, 1 completed, 2 paused, 3 running.
 */
public final class DownloadQueryStatement extends SharedSQLiteStatement {
    public final int mode;

    public DownloadQueryStatement(RoomDatabase database, int mode) {
        super(database);
        this.mode = mode;
    }

    @Override
    public final String createQuery() {
        switch (mode) {
            case 0:
                return "DELETE FROM FileProgress";
            case 1:
                // Every unfinished download is marked paused.
                return "UPDATE DatabaseDownloadItem SET status = 2 WHERE status != 1";
            case 2:
                // Every paused download is queued again.
                return "UPDATE DatabaseDownloadItem SET status = 0 WHERE status = 2";
            case 3:
                return "UPDATE DatabaseDownloadItem SET status = 2 WHERE downloadId = ?";
            case 4:
                return "UPDATE DatabaseDownloadItem SET status = 0 WHERE id = ?";
            case 5:
                return "UPDATE DatabaseDownloadItem SET progress = 0, total = 0 WHERE id = ?";
            case 6:
                return "DELETE FROM FileProgress WHERE fileId = ?";
            case 7:
                // Placeholder 1 is the progress, 2 the total and 3 the item id.
                return "UPDATE DatabaseDownloadItem SET progress = ?, total = ? WHERE id = ?";
            default:
                return "DELETE FROM DatabaseDownloadItem";
        }
    }
}
