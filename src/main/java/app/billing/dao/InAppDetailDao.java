/*
 * Reads and writes the billing tables of a Room database. It looks up one SkuDetail by sku, stores
 * details and offers, changes the canPurchase flag of a sku and deletes the offers of a sku. The
 * constructor builds the insert adapters and shared statements once. Each write acquires its
 * statement, opens a transaction, runs, marks success, and in finally ends the transaction and
 * releases the statement. A write that throws before setTransactionSuccessful is rolled back by
 * endTransaction.
 */
package app.billing.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fast.billingclient.database.entities.InAppOffers;
import com.fast.billingclient.database.entities.SkuDetail;

import java.util.List;
import java.util.TreeMap;

public final class InAppDetailDao implements BillingDao {

    public final RoomDatabase database;

    public final BillingEntityInsertAdapter insertDetail;

    public final BillingEntityInsertAdapter insertOffer;

    public final BillingPreparedStatement deleteDetail;

    public final BillingPreparedStatement deleteOffers;

    public final BillingPreparedStatement updateCanPurchase;

    public final BillingPreparedStatement resetCanPurchase;

    public InAppDetailDao(RoomDatabase database) {
        this.database = database;
        // Kinds 0 and 1 select the SkuDetail and InAppOffers insert SQL in
        // BillingEntityInsertAdapter. The BillingPreparedStatement kinds map to the SQL chosen in
        // its createQuery.
        this.insertDetail = new BillingEntityInsertAdapter(database, 0);
        this.insertOffer = new BillingEntityInsertAdapter(database, 1);
        this.deleteDetail = new BillingPreparedStatement(database, 0);
        this.deleteOffers = new BillingPreparedStatement(database, 1);
        new BillingPreparedStatement(database, 2);
        this.updateCanPurchase = new BillingPreparedStatement(database, 3);
        this.resetCanPurchase = new BillingPreparedStatement(database, 4);
    }

    /**
     * Returns the first InApp_Detail row whose sku equals key, or null when none matches. A null
     * key binds SQL NULL, and sku = NULL is never true in SQL, so a null key always yields null.
     */
    public final SkuDetail findDetailBySku(String key) {
        SkuDetail skuDetail;
        TreeMap treeMap = RoomSQLiteQuery.queryPool;
        // Takes a pooled query with one argument slot; the finally block returns it to the pool.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM InApp_Detail WHERE sku = ?", 1);
        if (key == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, key);
        }
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(roomDatabase, acquire, false, null);
        try {
            // Column indices are looked up by name, so the table's column order does not matter,
            // but a missing column throws IllegalArgumentException.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "sku");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "canPurchase");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "originalJson");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "productId");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "isSubscription");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "offerTag");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "offerToken");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "haveTrialPeriod");
            // Only the first row is read; any further rows with the same sku are ignored.
            if (cursor.moveToFirst()) {
                skuDetail = new SkuDetail();
                skuDetail.setSku(cursor.isNull(columnIndexOrThrow) ? null : cursor.getString(columnIndexOrThrow));
                // Any nonzero integer reads as true, so the 1 written by the insert adapter
                // becomes true again.
                skuDetail.setCanPurchase(cursor.getInt(columnIndexOrThrow2) != 0);
                skuDetail.setOriginalJson(cursor.isNull(columnIndexOrThrow3) ? null : cursor.getString(columnIndexOrThrow3));
                skuDetail.setProductId(cursor.isNull(columnIndexOrThrow4) ? null : cursor.getString(columnIndexOrThrow4));
                skuDetail.setTitle(cursor.isNull(columnIndexOrThrow5) ? null : cursor.getString(columnIndexOrThrow5));
                skuDetail.setDescription(cursor.isNull(columnIndexOrThrow6) ? null : cursor.getString(columnIndexOrThrow6));
                skuDetail.setSubscription(cursor.getInt(columnIndexOrThrow7) != 0);
                skuDetail.setOfferTag(cursor.isNull(columnIndexOrThrow8) ? null : cursor.getString(columnIndexOrThrow8));
                skuDetail.setOfferToken(cursor.isNull(columnIndexOrThrow9) ? null : cursor.getString(columnIndexOrThrow9));
                skuDetail.setType(cursor.isNull(columnIndexOrThrow10) ? null : cursor.getString(columnIndexOrThrow10));
                skuDetail.setHaveTrialPeriod(cursor.getInt(columnIndexOrThrow11) != 0);
            } else {
                skuDetail = null;
            }
            return skuDetail;
        } finally {
            // Runs on both the return path and the exception path, so neither the cursor nor the
            // pooled query is left open.
            cursor.close();
            acquire.release();
        }
    }

    /**
     * Marks one product as owned (canPurchase 0) or as not owned (canPurchase 1).
     */
    public final void setPurchasedItem(String sku, boolean purchased) {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateCanPurchase.acquire();
        // Arguments are bound before the transaction opens. A null sku binds NULL, which matches
        // no row, so the update then changes nothing.
        statement.bindLong(1, purchased ? 0L : 1L);
        if (sku == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, sku);
        }
        roomDatabase.beginTransaction();
        try {
            statement.executeUpdateDelete();
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
            // Returns the shared statement even when the update throws, so the next acquire can
            // reuse it.
            this.updateCanPurchase.release(statement);
        }
    }

    @Override
    public final void insertSkuDetail(SkuDetail detail) {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            this.insertDetail.insert(detail);
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    @Override
    public final void insertOffers(List<InAppOffers> offers) {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            this.insertOffer.insert(offers);
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    @Override
    public final void deleteOffersBySku(String sku) {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteOffers.acquire();
        statement.bindString(1, sku);
        roomDatabase.beginTransaction();
        try {
            statement.executeUpdateDelete();
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
            this.deleteOffers.release(statement);
        }
    }
}
