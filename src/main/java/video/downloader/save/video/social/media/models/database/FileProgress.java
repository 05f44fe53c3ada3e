/*
 * Holds one FileProgress row, with itemId stored in the id column.
 */
package video.downloader.save.video.social.media.models.database;

public final class FileProgress {
    public int itemId;
    public int status;
    public int fileId;
}
