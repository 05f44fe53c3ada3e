package com.applovin.exoplayer2.a

import android.util.Log
import ads.common.FacebookUtils
import com.downloader.OnPauseListener
import com.downloader.PRDownloader
import video.downloader.save.video.social.media.models.DownloadListItem
import video.downloader.save.video.social.media.models.ForegroundService

/**
 * The pause listener of a video download: saves the ongoing list, then pauses the download.
 */
class VideoPauseListener : OnPauseListener {

    @JvmField val position: Int
    @JvmField val listItem: DownloadListItem
    @JvmField val service: ForegroundService
    @JvmField val list: ArrayList<DownloadListItem>

    constructor(
        position: Int,
        listItem: DownloadListItem,
        service: ForegroundService,
        list: ArrayList<DownloadListItem>) {
        this.position = position
        this.listItem = listItem
        this.service = service
        this.list = list
    }

    override fun onPause() {
        FacebookUtils.log("domain_verification", "Paused $position Downlaod id is ${listItem.download?.downloadId}")
        Log.e("CHECK_INTERNET", "204 - $list")
        // The list is saved before PRDownloader.pause runs, so it persists even if that call or the download!!
        // below throws.
        service.preferencesManager.saveOngoingDownloadsList(list)

        // toInt() truncates the id, so an id beyond Int range wraps.
        PRDownloader.pause(listItem.downloadItem!!.downloadId.toInt())
    }
}
