/*
 * Turns billing entities into rows for Room's insert path. Kind 0 writes SkuDetail objects into
 * InApp_Detail, and any other kind writes InAppOffers objects into InAppOffers. Room compiles the
 * SQL from createQuery and then calls bind once per entity, so the placeholder indices in bind
 * must follow the column order in the query string. Both queries use INSERT OR REPLACE, so an
 * entity whose key conflicts with a stored row replaces that row.
 */
package app.billing.dao;

import com.fast.billingclient.database.entities.InAppOffers;
import com.fast.billingclient.database.entities.SkuDetail;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class BillingEntityInsertAdapter extends EntityInsertionAdapter {
    /**
     * Chooses both the SQL and the cast in bind. An adapter built with kind 0 must only be given
     * SkuDetail objects and any other kind only InAppOffers, or the cast throws
     * ClassCastException.
     */
    public final int kind;

    public BillingEntityInsertAdapter(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        // Each query has eleven columns and eleven placeholders. Adding a column means adding a
        // placeholder here and a bind call with the next index in the matching branch of bind.
        switch (kind) {
            case 0:
                return "INSERT OR REPLACE INTO `InApp_Detail` (`sku`,`canPurchase`,`originalJson`,`productId`,`title`,`description`,`isSubscription`,`offerTag`,`offerToken`,`type`,`haveTrialPeriod`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";

            default:
                return "INSERT OR REPLACE INTO `InAppOffers` (`offersId`,`offerToken`,`sku`,`formattedPrice`,`billingPeriod`,`priceCurrencyCode`,`priceAmountMicros`,`convertedBillingAmount`,`billingCycleCount`,`recurrenceMode`,`readableDurationDay`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";

        }
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object entity) {
        switch (kind) {
            case 0:
                SkuDetail skuDetail = (SkuDetail) entity;
                // A nullable string goes through bindNull because a null cannot be bound as text,
                // so the column stores SQL NULL.
                if (skuDetail.getSku() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, skuDetail.getSku());
                }
                // Booleans are stored as integers: true binds 1 and false binds 0. The readers
                // turn them back with getInt != 0.
                supportSQLiteStatement.bindLong(2, skuDetail.getCanPurchase() ? 1L : 0L);
                if (skuDetail.getOriginalJson() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, skuDetail.getOriginalJson());
                }
                if (skuDetail.getProductId() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, skuDetail.getProductId());
                }
                if (skuDetail.getTitle() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, skuDetail.getTitle());
                }
                if (skuDetail.getDescription() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, skuDetail.getDescription());
                }
                supportSQLiteStatement.bindLong(7, skuDetail.isSubscription() ? 1L : 0L);
                if (skuDetail.getOfferTag() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, skuDetail.getOfferTag());
                }
                if (skuDetail.getOfferToken() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, skuDetail.getOfferToken());
                }
                if (skuDetail.getType() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, skuDetail.getType());
                }
                supportSQLiteStatement.bindLong(11, skuDetail.getHaveTrialPeriod() ? 1L : 0L);
                return;
            default:
                // Every kind other than 0 lands here, so a kind of 2 would also cast to
                // InAppOffers.
                InAppOffers offer = (InAppOffers) entity;
                String offerstring = offer.getOffersId();
                if (offerstring == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, offerstring);
                }

                if (offer.getOfferToken() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, offer.getOfferToken());
                }

                if (offer.getSku() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, offer.getSku());
                }

                if (offer.getFormattedPrice() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, offer.getFormattedPrice());
                }

                if (offer.getBillingPeriod() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, offer.getBillingPeriod());
                }

                if (offer.getPriceCurrencyCode() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, offer.getPriceCurrencyCode());
                }

                // Numeric fields have no null branch. priceAmountMicros binds as a long and
                // convertedBillingAmount as a double. The three int fields are widened to long,
                // the statement's only integer bind width.
                supportSQLiteStatement.bindLong(7, offer.getPriceAmountMicros());
                supportSQLiteStatement.bindDouble(8, offer.getConvertedBillingAmount());
                supportSQLiteStatement.bindLong(9, (long) offer.getBillingCycleCount());
                supportSQLiteStatement.bindLong(10, (long) offer.getRecurrenceMode());
                supportSQLiteStatement.bindLong(11, (long) offer.getReadableDurationDay());

        }
    }
}
