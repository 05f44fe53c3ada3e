package com.applovin.exoplayer2.a

import android.util.Log
import androidx.work.x_2
import ads.common.FacebookUtils
import com.applovin.exoplayer2.an
import com.applovin.exoplayer2.l.p_2
import downloads.PauseListener
import video.downloader.save.video.social.media.models.DownloadListItem
import video.downloader.save.video.social.media.models.ForegroundService

/**
 * Each constructor fills the fields with different types. onPause needs the download form and
 * invoke needs the player form, so calling the other method throws on the casts.
 */
class i_2 : p_2.a_2, PauseListener {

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

    constructor(
        d: b_2.a_2,
        e: an.e_2,
        f: an.e_2,
        c: Int) {
        this.d = d
        this.c = c
        this.e = e
        this.f = f
    }

    override fun onPause() {
        val listItem = d as DownloadListItem
        val service = e as ForegroundService
        @Suppress("UNCHECKED_CAST")
        val list = f as ArrayList<DownloadListItem>

        FacebookUtils.logDebug("domain_verification", "Paused $c Downlaod id is ${listItem.download?.downloadId}")
        Log.e("CHECK_INTERNET", "204 - $list")
        // The list is saved before x_2.J runs, so it persists even if that call or the download!!
        // below throws.
        service.downloadPrefs.saveOngoingDownloadsList(list)

        // toInt() truncates the id, so an id beyond Int range wraps.
        x_2.J(listItem.download!!.downloadId.toInt())
    }

    override fun invoke(o: Any) {
        a_2.f0(d as b_2.a_2, c, e as an.e_2, f as an.e_2, o as b_2)
    }
}
