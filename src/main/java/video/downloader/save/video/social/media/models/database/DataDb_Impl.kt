package video.downloader.save.video.social.media.models.database

import android.content.Context
import l2.k_2
import s1.e0_2
import s1.p_2
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

/**
 * Room-style implementation of DataDb that builds the download DAO lazily, once per database
 * instance.
 */
class DataDb_Impl : DataDb() {
    /**
     * Volatile so the unlocked read in getDownloadItemDao sees a DAO that another thread finished
     * publishing.
     */
    @Volatile
    var _downloadItemDao: DownloadDao? = null

    override fun d(): p_2 {
        val shadowTablesMap = HashMap<String, String>(0)
        val viewTables = HashMap<String, Set<String>>(0)
        return p_2(this, shadowTablesMap, viewTables, "DatabaseDownloadItem", "FileProgress")
    }

    override fun e(config: s1.e_2): y1.e_2 {
        val _openCallback = e0_2(config, k_2(this, 4, 2), "a637fcb4a5bacd3378f1a9c5039e3ada", "a7ed2b57e2bb6b56e1756e7d190f1776")
        val context: Context = config.a
        val _sqliteConfig = y1.c_2(context, config.b, _openCallback, false)
        return config.c.g(_sqliteConfig)
    }

    override fun f(autoMigrationSpecs: LinkedHashMap<*, *>): List<t1.a_2> {
        // Always an empty list, whatever specs are passed in.
        val _autoMigrations = arrayOf<t1.a_2>()
        return Arrays.asList(*_autoMigrations)
    }

    override fun h(): Set<Class<*>> {
        val _autoMigrationSpecsSet = HashSet<Class<*>>()
        return _autoMigrationSpecsSet
    }

    override fun i(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
        _typeConvertersMap.put(DownloadDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    override fun getDownloadItemDao(): DownloadDao {
        if (this._downloadItemDao != null) {
            return this._downloadItemDao!!
        }
        // The second null check under the lock stops two racing threads from each building their
        // own DownloadDao.
        synchronized(this) {
            if (this._downloadItemDao == null) {
                this._downloadItemDao = DownloadDao(this)
            }
            return this._downloadItemDao!!
        }
    }
}
