package video.downloader.save.video.social.media.models.database;

import s1.a0_2;

// Mode 0 deletes a DownloadItem, mode 1 deletes a FileProgress, any other mode updates a DownloadItem.
public final class ItemDeleteUpdateAdapter extends s1.g_2 {
    /**
     * 0 deletes a DownloadItem by id, 1 deletes a FileProgress by itemId, and any other value
     * updates a whole DownloadItem row.
     */
    public final int mode;

    @Override
    public final void s(y1.h_2 statement, Object entity) {
        switch (mode) {
            case 0: {
                // Mode 0 goes through bindEntity, which binds only the id in that mode.
                bindEntity(statement, (DownloadItem) entity);
                return;
            }
            case 1: {
                // FileProgress keeps its key in itemId, which is matched against the `id` column.
                statement.u(1, ((FileProgress) entity).itemId);
                return;
            }
            default: {
                bindEntity(statement, (DownloadItem) entity);
                return;
            }
        }
    }

    /**
     * Mode 0 binds one placeholder and every other mode binds 17, matching the SQL text that m()
     * returns for the same mode.
     */
    public final void bindEntity(y1.h_2 statement, DownloadItem item) {
        switch (mode) {
            case 0: {
                statement.u(1, item.id);
                return;
            }
            default: {
                // The SET id at 1 and the WHERE id at 17 both take item.id, so an update never
                // moves a row to another id.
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
                statement.u(17, item.id);
                return;
            }
        }
    }

    @Override
    public final String m() {
        switch (mode) {
            case 0: {
                return "DELETE FROM `DatabaseDownloadItem` WHERE `id` = ?";
            }
            case 1: {
                return "DELETE FROM `FileProgress` WHERE `id` = ?";
            }
            default: {
                // OR ABORT stops the statement on a constraint conflict. An id that matches no row
                // updates nothing.
                return "UPDATE OR ABORT `DatabaseDownloadItem` SET `id` = ?,`link` = ?,`fileLink` = ?,`imageUrl` = ?,`thumbNailUrl` = ?,`ext` = ?,`filename` = ?,`author` = ?,`time` = ?,`date` = ?,`status` = ?,`downloadId` = ?,`total` = ?,`progress` = ?,`workId` = ?,`postLink` = ? WHERE `id` = ?";
            }
        }
    }

    public ItemDeleteUpdateAdapter(a0_2 database, int mode) {
        super(database, 0);
        this.mode = mode;
    }
}
