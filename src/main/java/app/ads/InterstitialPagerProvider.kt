package app.ads

import android.util.Log
import androidx.work.t
import video.downloader.save.video.social.media.models.database.DownloadItemQuery

/**
 * Mode 0 clears the splash interstitial and returns Unit. Other modes return a DownloadItemQuery
 * over DatabaseDownloadItem, newest time first, and throw if roomDao is null.
 */
class InterstitialPagerProvider(private val owner: AdManager, private val mode: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (mode) {
            0 -> {
                Log.e("splashAds", "language Interstitial failed")
                owner.splashInterstitialAd = null
            }
            else -> {
                val databaseDownloadItemDao = owner.roomDao!!
                val query = t.r(0, "SELECT * FROM DatabaseDownloadItem order by time DESC")
                val tableNames = arrayOf("DatabaseDownloadItem")
                return DownloadItemQuery(query, databaseDownloadItemDao.db, tableNames)
            }
        }
        return Unit
    }
}
