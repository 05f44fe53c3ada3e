/*
 * Only removes the notification for the item at position, passing the same list and id to the
 * service.
 */
package app.download.work

import video.downloader.save.video.social.media.models.ForegroundService
import downloads.DownloadListItem

import java.util.ArrayList

fun resumeOngoingDownloads(service: ForegroundService, position: Int, notificationId: Int, ongoingDownloads: ArrayList<DownloadListItem>) {
    service.removeNotification(ongoingDownloads, position, notificationId)
}
