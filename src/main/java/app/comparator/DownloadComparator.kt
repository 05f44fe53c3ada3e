package app.comparator

import androidx.recyclerview.widget.DiffUtil
import video.downloader.save.video.social.media.models.database.DownloadItem

/** Download rows are the same row by id, and unchanged while what the row shows is equal. */
class DownloadComparator : DiffUtil.ItemCallback<DownloadItem>() {
    override fun areItemsTheSame(oldItem: DownloadItem, newItem: DownloadItem): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: DownloadItem, newItem: DownloadItem): Boolean =
        oldItem.status == newItem.status && oldItem.progress == newItem.progress &&
            oldItem.total == newItem.total && oldItem.filename == newItem.filename &&
            oldItem.fileLink == newItem.fileLink && oldItem.ext == newItem.ext
}
