// Stand-in for Play Billing's ProductDetails (com.android.billingclient:billing): a product as the store describes
// it, kept as JSON (title, offers and their price phases).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetails {
    private final String jsonString;
    private final String productId;

    ProductDetails(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        this.productId = new JSONObject(jsonString).getString("productId");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + jsonString + "'}";
    }
}
