package video.downloader.save.video.social.media.models.database;

import s1.a0_2;

// Mode 0 inserts DownloadItem rows; any other mode inserts FileProgress rows.
public final class ItemInsertionAdapter extends s1.g_2 {
    /**
     * 0 selects DownloadItem and any other value selects FileProgress. s and m test it the same
     * way, so the cast entity and the SQL text always match.
     */
    public final int mode;

    @Override
    public final void s(y1.h_2 statement, Object entity) {
        switch (mode) {
            case 0: {
                DownloadItem item = (DownloadItem) entity;
                // Bind numbers 1 to 16 follow the column list in m(). Adding or moving a column
                // means renumbering every bind after it.
                statement.u(1, item.id);
                String link = item.link;
                if (link == null)
                    statement.Y(2);
                else
                    statement.r(2, link);
                String fileLink = item.fileLink;
                if (fileLink == null)
                    statement.Y(3);
                else
                    statement.r(3, fileLink);
                String imageUrl = item.imageUrl;
                if (imageUrl == null)
                    statement.Y(4);
                else
                    statement.r(4, imageUrl);
                String thumbNailUrl = item.thumbNailUrl;
                if (thumbNailUrl == null)
                    statement.Y(5);
                else
                    statement.r(5, thumbNailUrl);
                String ext = item.ext;
                if (ext == null)
                    statement.Y(6);
                else
                    statement.r(6, ext);
                String filename = item.filename;
                if (filename == null)
                    statement.Y(7);
                else
                    statement.r(7, filename);
                String author = item.author;
                if (author == null)
                    statement.Y(8);
                else
                    statement.r(8, author);
                // Numeric fields are bound with no null check; only the String fields can go in as
                // NULL.
                statement.u(9, item.time);
                String date = item.date;
                if (date == null)
                    statement.Y(10);
                else
                    statement.r(10, date);
                statement.u(11, item.status);
                statement.u(12, item.downloadId);
                statement.u(13, item.total);
                statement.u(14, item.progress);
                String workId = item.workId;
                if (workId == null)
                    statement.Y(15);
                else
                    statement.r(15, workId);
                String postLink = item.postLink;
                if (postLink == null)
                    statement.Y(16);
                else
                    statement.r(16, postLink);
                return;
            }
            default: {
                FileProgress progress = (FileProgress) entity;
                // itemId is written to the `id` column, so through nullif an itemId of 0 is sent
                // as NULL.
                statement.u(1, progress.itemId);
                statement.u(2, progress.status);
                statement.u(3, progress.fileId);
                return;
            }
        }
    }

    @Override
    public final String m() {
        switch (mode) {
            case 0: {
                // nullif(?, 0) turns an id of 0 into NULL. Any other id is written as given, and
                // OR REPLACE replaces a row that conflicts with it.
                return "INSERT OR REPLACE INTO `DatabaseDownloadItem` (`id`,`link`,`fileLink`,`imageUrl`,`thumbNailUrl`,`ext`,`filename`,`author`,`time`,`date`,`status`,`downloadId`,`total`,`progress`,`workId`,`postLink`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
            default: {
                return "INSERT OR REPLACE INTO `FileProgress` (`id`,`status`,`fileId`) VALUES (nullif(?, 0),?,?)";
            }
        }
    }

    public ItemInsertionAdapter(a0_2 database, int mode) {
        super(database, 1);
        this.mode = mode;
    }
}
