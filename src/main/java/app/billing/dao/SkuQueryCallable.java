/*
 * Runs a prepared Room query on call and maps its cursor to entities. Query type 0 reads at most
 * one SkuDetail from InApp_Detail columns, and any other type reads every row into a list of
 * InAppOffers. The caller supplies the query with its arguments already bound; the callable only
 * runs and maps it. Ownership of the pooled statement differs by type: the list path releases it
 * when call finishes, while the single-row path leaves it for finalize.
 */
package app.billing.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.fast.billingclient.database.entities.InAppOffers;
import com.fast.billingclient.database.entities.SkuDetail;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class SkuQueryCallable implements Callable {
    public final RoomSQLiteQuery statement;
    public final InAppDetailDao dao;
    /**
     * Selects both the columns read and the result type, so it must match the SELECT in statement.
     * A query without the expected columns fails in getColumnIndexOrThrow.
     */
    public final int queryType;

    public SkuQueryCallable(InAppDetailDao dao, RoomSQLiteQuery roomSqlStatement, int queryType) {
        this.queryType = queryType;
        this.dao = dao;
        this.statement = roomSqlStatement;
    }

    @Override
    public final Object call() {
        int count = this.queryType;
        RoomSQLiteQuery statement = this.statement;
        InAppDetailDao dao = this.dao;
        switch (count) {
            case 0:
                SkuDetail skuDetail;
                // The false argument tells DBUtil not to copy the cursor into memory; null means
                // no cancellation signal.
                Cursor cursor = DBUtil.query(dao.database, statement, false, null);
                try {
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
                    // Only the first row is mapped; an empty result returns null rather than an
                    // empty object.
                    if (cursor.moveToFirst()) {
                        skuDetail = new SkuDetail();
                        skuDetail.setSku(cursor.isNull(columnIndexOrThrow) ? null : cursor.getString(columnIndexOrThrow));
                        // Flags were stored as 0 or 1, and any nonzero value reads as true.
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
                    // Only the cursor is closed here. The statement stays acquired, so this
                    // callable can run call again on the same bound query.
                    cursor.close();
                }

            default:
                InAppOffers inAppOffers;
                Cursor cursor2 = DBUtil.query(dao.database, statement, false, null);
                try {
                    int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor2, "offersId");
                    int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor2, "offerToken");
                    int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor2, "sku");
                    int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor2, "formattedPrice");
                    int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor2, "billingPeriod");
                    int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursor2, "priceCurrencyCode");
                    int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(cursor2, "priceAmountMicros");
                    int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(cursor2, "convertedBillingAmount");
                    int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(cursor2, "billingCycleCount");
                    int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(cursor2, "recurrenceMode");
                    int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(cursor2, "readableDurationDay");
                    // getCount sizes the list up front; for example, three matching rows give a
                    // list of three offers in cursor order.
                    ArrayList arrayList = new ArrayList(cursor2.getCount());
                    while (cursor2.moveToNext()) {
                        inAppOffers = new InAppOffers();
                        inAppOffers.setOffersId(cursor2.isNull(columnIndexOrThrow12) ? null : cursor2.getString(columnIndexOrThrow12));
                        inAppOffers.setOfferToken(cursor2.isNull(columnIndexOrThrow13) ? null : cursor2.getString(columnIndexOrThrow13));
                        inAppOffers.setSku(cursor2.isNull(columnIndexOrThrow14) ? null : cursor2.getString(columnIndexOrThrow14));
                        inAppOffers.setFormattedPrice(cursor2.isNull(columnIndexOrThrow15) ? null : cursor2.getString(columnIndexOrThrow15));
                        inAppOffers.setBillingPeriod(cursor2.isNull(columnIndexOrThrow16) ? null : cursor2.getString(columnIndexOrThrow16));
                        inAppOffers.setPriceCurrencyCode(cursor2.isNull(columnIndexOrThrow17) ? null : cursor2.getString(columnIndexOrThrow17));
                        // The numeric columns map straight to primitives in the same types the
                        // insert adapter bound them: a long, a double, then three ints.
                        inAppOffers.setPriceAmountMicros(cursor2.getLong(columnIndexOrThrow18));
                        inAppOffers.setConvertedBillingAmount(cursor2.getDouble(columnIndexOrThrow19));
                        inAppOffers.setBillingCycleCount(cursor2.getInt(columnIndexOrThrow20));
                        inAppOffers.setRecurrenceMode(cursor2.getInt(columnIndexOrThrow21));
                        inAppOffers.setReadableDurationDay(cursor2.getInt(columnIndexOrThrow22));
                        arrayList.add(inAppOffers);
                    }
                    return arrayList;
                } finally {
                    cursor2.close();
                    // Releasing here returns the query to Room's pool, so a list-type callable
                    // must not be called a second time.
                    statement.release();
                }

        }
    }

    @Override
    public final void finalize() throws Throwable {
        // The single-row query keeps its statement until the callable is collected.
        if (this.queryType != 0) {
            super.finalize();
        } else {
            this.statement.release();
        }
    }
}
