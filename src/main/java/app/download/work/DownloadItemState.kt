/*
 * Groups the context of one download into an immutable data class: service, model, file,
 * notification id, position in ongoingDownloads, download count and merging detail. The list item
 * sits in Kotlin's mutable ObjectRef box, so its element can be replaced.
 */
package app.download.work

import java.io.File
import java.util.ArrayList

import kotlin.jvm.internal.Ref.ObjectRef

import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.entities.MergingDetail
import downloads.DownloadListItem

data class DownloadItemState(
    val mergingDetail: MergingDetail,
    val service: ForegroundService,
    val position: Int,
    val model: DownloadItem,
    val file: File,
    val notificationId: Int,
    val state: ObjectRef<DownloadListItem>,
    val downloadCount: Int,
    val ongoingDownloads: ArrayList<DownloadListItem>,

)
