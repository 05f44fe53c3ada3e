/*
 * Wires the DataDb Room database: an invalidation tracker over the DatabaseDownloadItem and
 * FileProgress tables, an open helper built from the supplied configuration at schema version 4,
 * no auto-migrations and no type converters, and a single lazily created DownloadDao that every
 * caller shares.
 */
package video.downloader.save.video.social.media.models.database

import android.content.Context
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

class DataDb_Impl : DataDb() {
    /**
     * Volatile so the unlocked first check in getDownloadItemDao sees a DAO that another thread's
     * synchronized block published.
     */
    @Volatile
    var _downloadItemDao: DownloadDao? = null

    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = HashMap<String, String>(0)
        val viewTables = HashMap<String, Set<String>>(0)
        // Changes to either named table notify observers; there are no shadow tables or views, so
        // both maps stay empty.
        return InvalidationTracker(this, shadowTablesMap, viewTables, "DatabaseDownloadItem", "FileProgress")
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The two strings are the schema identity hashes that the open helper compares with those
        // stored in the database file when it opens it.
        val _openCallback = RoomOpenHelper(config, DataDbOpenDelegate(this, 4), "a637fcb4a5bacd3378f1a9c5039e3ada", "a7ed2b57e2bb6b56e1756e7d190f1776")
        val context: Context = config.context
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration(context, config.name, _openCallback, false)
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, @JvmSuppressWildcards AutoMigrationSpec>): List<Migration> {
        val _autoMigrations = arrayOf<Migration>()
        return Arrays.asList(*_autoMigrations)
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet = HashSet<Class<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
        // DownloadDao is listed with an empty list, so no converter has to be supplied for it.
        _typeConvertersMap.put(DownloadDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    override fun getDownloadItemDao(): DownloadDao {
        if (this._downloadItemDao != null) {
            return this._downloadItemDao!!
        }
        synchronized(this) {
            // Checked again under the lock so that two threads that both passed the first check
            // create only one DAO.
            if (this._downloadItemDao == null) {
                this._downloadItemDao = DownloadDao(this)
            }
            return this._downloadItemDao!!
        }
    }
}
