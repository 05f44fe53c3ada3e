/*
 * Holds one reusable Room statement picked by kind. Kinds 0 and 1 delete the detail or the offers
 * of one sku, 2 clears InApp_Detail, 3 sets canPurchase for one sku, and any higher kind sets
 * canPurchase on every row.
 */
package app.billing.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class BillingPreparedStatement extends SharedSQLiteStatement {
    public final int kind;

    public BillingPreparedStatement(RoomDatabase roomDatabase, int i) {
        super(roomDatabase);
        this.kind = i;
    }

    @Override
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                return "Delete from InApp_Detail where sku=?";
            case 1:
                return "Delete from InAppOffers where sku=?";
            case 2:
                return "DELETE FROM InApp_Detail";
            case 3:
                // Placeholder 1 is canPurchase and placeholder 2 is the sku, matching the bind
                // order in setPurchasedItem.
                return "UPDATE InApp_Detail SET canPurchase = ? WHERE sku = ?";

            default:
                return "UPDATE InApp_Detail SET canPurchase = ? ";

        }
    }
}
