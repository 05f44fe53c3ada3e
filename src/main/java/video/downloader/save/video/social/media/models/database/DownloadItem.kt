/*
 * Holds one download as a row: links, file name and extension, author, timestamps, status,
 * transfer counters and work id, with a derived done flag; instances are Serializable.
 */
package video.downloader.save.video.social.media.models.database

import java.io.Serializable

class DownloadItem(id: Int, link: String?, fileLink: String?, imageUrl: String?, thumbNailUrl: String?, ext: String?, filename: String?, author: String?,
                   time: Long, date: String?, status: Int, downloadId: Long, total: Long, progress: Long, workId: String, postLink: String?) :
    Serializable {

    val id: Int
    val link: String?
    var fileLink: String? = null
    val imageUrl: String?
    val thumbNailUrl: String?
    val ext: String?
    var filename: String? = null
    val author: String?
    val time : Long
    val date: String?
    var status: Int = 0
    var downloadId: Long = 0L
    var total: Long = 0L
    var progress: Long = 0L
    /** Not stored: reset when the service issues the download again. */
    var size: Long = 0L
    /**
     * Set at declaration rather than in init, and non-null, so getDownloadItems throws when a
     * row's workId is NULL.
     */
    val workId: String = workId
    val postLink: String?


    init {
        this.id = id
        this.link = link
        this.fileLink = fileLink
        this.imageUrl = imageUrl
        this.thumbNailUrl = thumbNailUrl
        this.ext = ext
        this.filename = filename
        this.author = author
        this.time = time
        this.date = date
        this.status = status
        this.downloadId = downloadId
        this.total = total
        this.progress = progress
        this.postLink = postLink
    }

    /** The download has finished (status 1). */
    val done: Boolean get() = status == 1
}
