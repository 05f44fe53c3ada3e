/*
 * Tells Room's open helper how to build, drop and check the two tables DataDb holds, and passes
 * the create and open events back to DataDb so that its callbacks and invalidation tracker run.
 * createAllTables also writes the identity row that Room reads from room_master_table.
 * onValidateSchema rebuilds the expected shape of each table and compares it with what the file
 * holds, and it fails on the first table that differs.
 */
package video.downloader.save.video.social.media.models.database

import androidx.room.RoomOpenHelper
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Creates, drops and checks DataDb's two tables for RoomOpenHelper (schema version given by
 * DataDb_Impl).
 */
class DataDbOpenDelegate(private val database: DataDb, version: Int) : RoomOpenHelper.Delegate(version) {

    /**
     * IF NOT EXISTS means running this on a file that already has the tables changes nothing. The
     * column names, types and NOT NULL flags must stay in step with the table() calls in
     * onValidateSchema, or that check fails.
     */
    override fun createAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `DatabaseDownloadItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `link` TEXT, `fileLink` TEXT, `imageUrl` TEXT, `thumbNailUrl` TEXT, `ext` TEXT, `filename` TEXT, `author` TEXT, `time` INTEGER NOT NULL, `date` TEXT, `status` INTEGER NOT NULL, `downloadId` INTEGER NOT NULL, `total` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `workId` TEXT NOT NULL, `postLink` TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `FileProgress` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` INTEGER NOT NULL, `fileId` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The identity value is stored under the fixed row id 42. INSERT OR REPLACE keeps one row
        // however often this runs.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a637fcb4a5bacd3378f1a9c5039e3ada')")
    }

    /**
     * Only the two entity tables are dropped. room_master_table is left in place.
     */
    override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `DatabaseDownloadItem`")
        db.execSQL("DROP TABLE IF EXISTS `FileProgress`")
    }

    override fun onCreate(db: SupportSQLiteDatabase) {
        database.onDatabaseCreated(db)
    }

    override fun onOpen(db: SupportSQLiteDatabase) {
        database.onDatabaseOpened(db)
    }

    override fun onPreMigrate(db: SupportSQLiteDatabase) {
        // Removes any full-text-search sync triggers before the migration steps run.
        dropFtsSyncTriggers(db)
    }

    override fun onPostMigrate(db: SupportSQLiteDatabase) {
    }

    /** Compares each table found in the file with the entity it must hold. */
    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        // id comes first because table() marks only the first column as the primary key. The "!"
        // columns (id, time, status, downloadId, total, progress, workId) are the same columns
        // createAllTables declares NOT NULL.
        val downloadItem = table(
            "DatabaseDownloadItem",
            "id" to "INTEGER!", "link" to "TEXT", "fileLink" to "TEXT", "imageUrl" to "TEXT",
            "thumbNailUrl" to "TEXT", "ext" to "TEXT", "filename" to "TEXT", "author" to "TEXT",
            "time" to "INTEGER!", "date" to "TEXT", "status" to "INTEGER!", "downloadId" to "INTEGER!",
            "total" to "INTEGER!", "progress" to "INTEGER!", "workId" to "TEXT!", "postLink" to "TEXT",
        )
        val fileProgress = table("FileProgress", "id" to "INTEGER!", "status" to "INTEGER!", "fileId" to "INTEGER!")
        for (expected in listOf(downloadItem, fileProgress)) {
            // Each table is read as it exists in the file right now, so a change made by a
            // migration is what gets checked.
            val found = TableInfo.read(db, expected.name)
            if (expected != found) {
                // The check stops at the first mismatch. The message prints both shapes so the
                // differing column can be found.
                return RoomOpenHelper.ValidationResult(
                    false,
                    "${expected.name}.\n Expected:\n$expected\n Found:\n$found",
                )
            }
        }
        return RoomOpenHelper.ValidationResult(true, null)
    }

    /** A table whose first column is the primary key; a type ending in "!" is NOT NULL. */
    private fun table(name: String, vararg columns: Pair<String, String>): TableInfo {
        val map = HashMap<String, TableInfo.Column>()
        // For example, table("FileProgress", "id" to "INTEGER!", "status" to "INTEGER!") gives id
        // as INTEGER, NOT NULL, primary-key position 1. It gives status as INTEGER, NOT NULL,
        // position 0, which means it is not part of the key.
        columns.forEachIndexed { index, (column, type) ->
            map[column] = TableInfo.Column(
                column, type.removeSuffix("!"), type.endsWith("!"), if (index == 0) 1 else 0,
                null, TableInfo.CREATED_FROM_ENTITY,
            )
        }
        // Foreign keys and indices are passed as empty sets, since createAllTables declares
        // neither for these tables.
        return TableInfo(name, map, HashSet(), HashSet())
    }
}
