package app.billing.dao;

import android.database.Cursor;

import androidx.work.t;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;
import com.fast.billingclient.database.entities.SkuDetail;

import java.util.TreeMap;

import database.DbInvalidationTracker;
import database.RoomSqlStatement;

/**
 * Accesses InApp_Detail and InAppOffers. Every insert and update statement object is built once,
 * in the constructor.
 */
public final class InAppDetailDao implements BillingDao {

    public final DbInvalidationTracker database;

    public final BillingEntityInsertAdapter insertDetail;

    public final BillingEntityInsertAdapter insertOffer;

    public final BillingPreparedStatement deleteDetail;

    public final BillingPreparedStatement deleteOffers;

    public final BillingPreparedStatement updateCanPurchase;

    public final BillingPreparedStatement resetCanPurchase;

    public InAppDetailDao(DbInvalidationTracker database) {
        this.database = database;
        this.insertDetail = new BillingEntityInsertAdapter(database, 0);
        this.insertOffer = new BillingEntityInsertAdapter(database, 1);
        this.deleteDetail = new BillingPreparedStatement(database, 0);
        this.deleteOffers = new BillingPreparedStatement(database, 1);
        new BillingPreparedStatement(database, 2);
        this.updateCanPurchase = new BillingPreparedStatement(database, 3);
        this.resetCanPurchase = new BillingPreparedStatement(database, 4);
    }

    /**
     * Returns the first InApp_Detail row whose sku equals key, or null when none matches.
     */
    public final SkuDetail findDetailBySku(String key) {
        SkuDetail skuDetail;
        TreeMap treeMap = RoomSqlStatement.QUERY_POOL;
        RoomSqlStatement acquire = t.r(1, "SELECT * FROM InApp_Detail WHERE sku = ?");
        // A null key binds SQL NULL. Because "sku = NULL" never matches in SQL, a null key always
        // returns null.
        if (key == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, key);
        }
        DbInvalidationTracker roomDatabase = this.database;
        roomDatabase.assertCanQuery();
        Cursor cursor = e_2.L(roomDatabase, acquire);
        try {
            int columnIndexOrThrow = d_2.o(cursor, "sku");
            int columnIndexOrThrow2 = d_2.o(cursor, "canPurchase");
            int columnIndexOrThrow3 = d_2.o(cursor, "originalJson");
            int columnIndexOrThrow4 = d_2.o(cursor, "productId");
            int columnIndexOrThrow5 = d_2.o(cursor, "title");
            int columnIndexOrThrow6 = d_2.o(cursor, "description");
            int columnIndexOrThrow7 = d_2.o(cursor, "isSubscription");
            int columnIndexOrThrow8 = d_2.o(cursor, "offerTag");
            int columnIndexOrThrow9 = d_2.o(cursor, "offerToken");
            int columnIndexOrThrow10 = d_2.o(cursor, "type");
            int columnIndexOrThrow11 = d_2.o(cursor, "haveTrialPeriod");
            // Only the first row is mapped, so any further rows with the same sku are ignored.
            if (cursor.moveToFirst()) {
                skuDetail = new SkuDetail();
                skuDetail.setSku(cursor.isNull(columnIndexOrThrow) ? null : cursor.getString(columnIndexOrThrow));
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
            // The cursor is closed and the statement released even when column lookup or mapping
            // throws.
            cursor.close();
            acquire.release();
        }
    }
}
