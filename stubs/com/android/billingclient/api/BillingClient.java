// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing). It is a store that answers UNPAID:
// the connection succeeds, any product asked for is described with plausible offers, no purchase is owned and every
// purchase flow ends unpaid (USER_CANCELED, or ITEM_UNAVAILABLE when there is nothing to buy) through the
// PurchasesUpdatedListener. Listeners are called on the main thread, as the library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BillingClient {
    /**
     * Only the codes this stub returns; Play Billing also defines others, such as DEVELOPER_ERROR
     * (5) and ITEM_ALREADY_OWNED (7).
     */
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * Test seam: what the store reports as owned, by product type ("subs", "inapp"). Only tests put
     * purchases here; the app never does, so for the app nothing is ever owned.
     */
    public static final Map<String, List<Purchase>> ownedPurchases = new ConcurrentHashMap<>();

    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile int connectionState = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Goes straight to CONNECTED, so getConnectionState never reports CONNECTING (1), which
        // Play Billing does while binding to the Play Store service.
        connectionState = CONNECTED;
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        connectionState = CLOSED;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (connectionState != CONNECTED) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = ownedPurchases.get(params.getProductType());
        List<Purchase> purchases = owned == null ? new ArrayList<>() : new ArrayList<>(owned);
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (connectionState != CONNECTED) {
            post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        try {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                details.add(new ProductDetails(describe(product.getProductId(), product.getProductType())));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (connectionState != CONNECTED) {
            post(() -> listener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        Purchase owned = null;
        for (List<Purchase> purchases : ownedPurchases.values()) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    owned = purchase;
                }
            }
        }
        if (owned == null) {
            post(() -> listener.onAcknowledgePurchaseResponse(
                    result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.")));
            return;
        }
        owned.markAcknowledged();
        post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "")));
    }

    /**
     * The flow opens when there is a product to buy; no payment can be made, so it then ends as
     * cancelled by the user. The result is also delivered to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity argument is ignored: no purchase screen is started, unlike Play Billing,
        // which opens its own activity for the flow.
        if (connectionState != CONNECTED) {
            BillingResult disconnected = disconnected();
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(disconnected, null));
            return disconnected;
        }
        boolean hasProduct = false;
        for (BillingFlowParams.ProductDetailsParams item : params.getProductDetailsParamsList()) {
            if (item.getProductDetails().getProductId() != null) {
                hasProduct = true;
            }
        }
        if (!hasProduct) {
            BillingResult unavailable = result(BillingResponseCode.ITEM_UNAVAILABLE, "The requested product is not available for purchase.");
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(unavailable, null));
            return unavailable;
        }
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "User canceled the purchase flow."), null));
        return result(BillingResponseCode.OK, "");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A subscription has a base plan (yearly when its id says so, else monthly) and a free-trial
     * offer of 3 days before it; on the yearly plan that offer also bills the first year at an
     * introductory price. A one-time product has a single price.
     */
    private static String describe(String productId, String productType) throws JSONException {
        JSONObject json = new JSONObject()
                .put("productId", productId)
                .put("type", productType)
                .put("title", productId)
                .put("name", productId)
                .put("description", "");
        if ("inapp".equals(productType)) {
            // Fixed prices in USD: 9.99 for any one-time product here and 29.99 a year or 4.99 a
            // month below, where Play Billing returns each product's configured price.
            json.put("oneTimePurchaseOfferDetails", price(9_990_000L));
            return json.toString();
        }
        boolean yearly = productId.toLowerCase(Locale.ROOT).contains("year");
        JSONObject base = yearly ? phase(29_990_000L, "P1Y", 1, 0) : phase(4_990_000L, "P1M", 1, 0);
        JSONObject trial = phase(0L, "P3D", 2, 1);
        JSONArray trialPhases = new JSONArray().put(trial);
        if (yearly) {
            trialPhases.put(phase(19_990_000L, "P1Y", 2, 1));
        }
        JSONArray offers = new JSONArray()
                .put(new JSONObject()
                        .put("basePlanId", "base")
                        .put("offerId", "free-trial")
                        .put("offerIdToken", productId + ":base:free-trial")
                        .put("offerTags", new JSONArray())
                        .put("pricingPhases", trialPhases.put(base)))
                .put(new JSONObject()
                        .put("basePlanId", "base")
                        .put("offerIdToken", productId + ":base")
                        .put("pricingPhases", new JSONArray().put(base)));
        json.put("subscriptionOfferDetails", offers);
        return json.toString();
    }

    private static JSONObject price(long micros) throws JSONException {
        return new JSONObject()
                .put("priceAmountMicros", micros)
                .put("priceCurrencyCode", "USD")
                .put("formattedPrice", micros == 0L ? "Free" : String.format(Locale.US, "$%.2f", micros / 1_000_000.0));
    }

    private static JSONObject phase(long micros, String period, int recurrenceMode, int cycles) throws JSONException {
        return price(micros)
                .put("billingPeriod", period)
                .put("recurrenceMode", recurrenceMode)
                .put("billingCycleCount", cycles);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams pendingPurchasesParams) {
            this.pendingPurchasesParams = pendingPurchasesParams;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null || !pendingPurchasesParams.isOneTimeProductsEnabled()) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(listener);
        }
    }
}
