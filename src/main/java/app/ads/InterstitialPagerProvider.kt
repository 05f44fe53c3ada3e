package app.ads

import android.util.Log
import androidx.room.RoomSQLiteQuery
import video.downloader.save.video.social.media.models.database.DownloadItemQuery

/**
 * Mode 0 (the language interstitial failed to load) clears it and returns Unit. Other modes return a DownloadItemQuery
 * over DatabaseDownloadItem, newest time first.
 */
class InterstitialPagerProvider(private val owner: AdManager, private val mode: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (mode) {
            0 -> {
                Log.e("splashAds", "language Interstitial failed")
                owner.interstitialAd = null
            }
            else -> {
                val databaseDownloadItemDao = owner.downloadDao
                val query = RoomSQLiteQuery.acquire("SELECT * FROM DatabaseDownloadItem order by time DESC", 0)
                val tableNames = arrayOf("DatabaseDownloadItem")
                return DownloadItemQuery(query, databaseDownloadItemDao.database, *tableNames)
            }
        }
        return Unit
    }
}
