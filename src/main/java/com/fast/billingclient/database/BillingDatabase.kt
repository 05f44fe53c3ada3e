/*
 * Defines the Room database behind the billing store and the implementation that Room builds. On
 * first access Room asks createOpenHelper for a helper; its delegate creates both tables and
 * records the schema identity, and onOpen wires the invalidation tracker to the opened connection.
 * All queries go through one InAppDetailDao, which getInAppDetailDao creates lazily and then
 * reuses.
 */
package com.fast.billingclient.database

import android.content.Context
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.billing.dao.InAppDetailDao

/**
 * The billing store: InApp_Detail (one row per store product) and InAppOffers (the price phases
 * of its offers). Room's builder finds BillingDatabase_Impl by name.
 */
abstract class BillingDatabase : RoomDatabase() {

    abstract fun getInAppDetailDao(): InAppDetailDao

    companion object {
        /**
         * Uses the application context, so the database never holds an activity. Each call builds
         * a new instance, so callers keep the one they get; the Koin module keeps only its DAO.
         */
        fun build(context: Context): BillingDatabase =
            Room.databaseBuilder(context.applicationContext, BillingDatabase::class.java, "BillingDatabase").build()
    }
}

class BillingDatabase_Impl : BillingDatabase() {
    @Volatile
    private var inAppDetailDao: InAppDetailDao? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The same hash is passed as identity and legacy hash. On open, a stored hash that differs
        // from IDENTITY_HASH makes Room refuse the database.
        val openCallback = RoomOpenHelper(config, OpenDelegate(), IDENTITY_HASH, IDENTITY_HASH)
        val sqliteConfig = SupportSQLiteOpenHelper.Configuration(config.context, config.name, openCallback, false)
        return config.sqliteOpenHelperFactory.create(sqliteConfig)
    }

    /**
     * Tracks both tables so that queries observing them run again after a change. The two empty
     * maps mean there are no shadow tables and no views.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(0), HashMap(0), "InApp_Detail", "InAppOffers")

    override fun clearAllTables() {
        // Throws on the main thread, since the builder does not allow main-thread queries.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            // Both deletes run in one transaction. If either throws, setTransactionSuccessful is
            // skipped and endTransaction rolls both back, so the tables are never left half
            // cleared.
            beginTransaction()
            db.execSQL("DELETE FROM `InApp_Detail`")
            db.execSQL("DELETE FROM `InAppOffers`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    override fun getInAppDetailDao(): InAppDetailDao =
        inAppDetailDao ?: synchronized(this) {
            inAppDetailDao ?: InAppDetailDao(this).also { inAppDetailDao = it }
        }

    private inner class OpenDelegate : RoomOpenHelper.Delegate(1) {
        override fun createAllTables(db: SupportSQLiteDatabase) {
            // sku is the primary key, so there is one row per product. Booleans are stored as
            // INTEGER NOT NULL. InAppOffers is keyed by offersId alone.
            db.execSQL("CREATE TABLE IF NOT EXISTS `InApp_Detail` (`sku` TEXT NOT NULL, `canPurchase` INTEGER NOT NULL, `originalJson` TEXT, `productId` TEXT, `title` TEXT, `description` TEXT, `isSubscription` INTEGER NOT NULL, `offerTag` TEXT, `offerToken` TEXT, `type` TEXT, `haveTrialPeriod` INTEGER NOT NULL, PRIMARY KEY(`sku`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS `InAppOffers` (`offersId` TEXT NOT NULL, `offerToken` TEXT, `sku` TEXT, `formattedPrice` TEXT NOT NULL, `billingPeriod` TEXT, `priceCurrencyCode` TEXT NOT NULL, `priceAmountMicros` INTEGER NOT NULL, `convertedBillingAmount` REAL NOT NULL, `billingCycleCount` INTEGER NOT NULL, `recurrenceMode` INTEGER NOT NULL, `readableDurationDay` INTEGER NOT NULL, PRIMARY KEY(`offersId`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            // Writes the hash that RoomOpenHelper compares on later opens. INSERT OR REPLACE on a
            // fixed id keeps a single row.
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
        }

        override fun dropAllTables(db: SupportSQLiteDatabase) {
            // Only the data tables are dropped; room_master_table stays, and createAllTables
            // replaces its row.
            db.execSQL("DROP TABLE IF EXISTS `InApp_Detail`")
            db.execSQL("DROP TABLE IF EXISTS `InAppOffers`")
        }

        override fun onCreate(db: SupportSQLiteDatabase) {
            // mCallbacks is null when the builder was given no callbacks, and the safe call then
            // skips them.
            mCallbacks?.forEach { it.onCreate(db) }
        }

        override fun onOpen(db: SupportSQLiteDatabase) {
            // mDatabase is set and the tracker started before user callbacks run, so a callback
            // that queries finds a working database.
            mDatabase = db
            internalInitInvalidationTracker(db)
            mCallbacks?.forEach { it.onOpen(db) }
        }
    }

    private companion object {
        const val IDENTITY_HASH = "b1c4e0a7d2f94c3e8a6b5d7f9e2c1a30"
    }
}
