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
class i_2 : OnPauseListener {

    @JvmField val c: Int
    @JvmField val d: Any
    @JvmField val e: Any
    @JvmField val f: Any

    constructor(
        c: Int,
        d: DownloadListItem,
        e: ForegroundService,
        f: ArrayList<DownloadListItem>) {
        this.c = c
        this.d = d
        this.e = e
        this.f = f
    }

    override fun onPause() {
        val listItem = d as DownloadListItem
        val service = e as ForegroundService
        @Suppress("UNCHECKED_CAST")
        val list = f as ArrayList<DownloadListItem>

        FacebookUtils.log("domain_verification", "Paused $c Downlaod id is ${listItem.download?.downloadId}")
        Log.e("CHECK_INTERNET", "204 - $list")
        // The list is saved before PRDownloader.pause runs, so it persists even if that call or the download!!
        // below throws.
        service.preferencesManager.saveOngoingDownloadsList(list)

        // toInt() truncates the id, so an id beyond Int range wraps.
        PRDownloader.pause(listItem.downloadItem!!.downloadId.toInt())
    }
}
