package video.downloader.save.video.social.media.models.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The app's Room database: the DatabaseDownloadItem and FileProgress tables. Its implementation is
 * DataDb_Impl, which Room's builder finds by name.
 */
abstract class DataDb : RoomDatabase() {

    abstract fun getDownloadItemDao(): DownloadDao

    override fun clearAllTables() {
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            beginTransaction()
            db.execSQL("DELETE FROM `DatabaseDownloadItem`")
            db.execSQL("DELETE FROM `FileProgress`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    /** Called by DataDbOpenDelegate once the file is created. */
    internal fun onDatabaseCreated(db: SupportSQLiteDatabase) {
        mCallbacks?.forEach { it.onCreate(db) }
    }

    /** Called by DataDbOpenDelegate each time the file is opened. */
    internal fun onDatabaseOpened(db: SupportSQLiteDatabase) {
        mDatabase = db
        internalInitInvalidationTracker(db)
        mCallbacks?.forEach { it.onOpen(db) }
    }

    companion object {
        @Volatile
        private var instance: DataDb? = null

        // Main-thread queries are allowed: the downloads list pauses and resumes items from its
        // click handlers and reads the list from LiveData observers.
        fun getInstance(context: Context): DataDb =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, DataDb::class.java, "DataDb")
                    .allowMainThreadQueries()
                    .build()
                    .also { instance = it }
            }
    }
}
