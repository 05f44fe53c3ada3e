/*
 * Handles connection events from the Play Billing client for a BillingManager. After a successful
 * setup it clears the shared purchase list and sets the manager's two flags. It then starts a
 * subscription query and an in-app query, and their PurchaseQueryListener callbacks merge results
 * into that list. Finally it asks for product details of the subscription ids, with the manager as
 * the response listener. A failed setup or a disconnect is only logged, and no retry starts here.
 */
package app.billing

import ads.common.FacebookUtils.logTest as t0
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

class BillingClientListener(val manager: BillingManager) : BillingClientStateListener {
    override fun onBillingServiceDisconnected() {
        t0("Billing ${manager.tag} ${"onBillingServiceDisconnected"}")
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        t0("Billing ${manager.tag} ${"startBillingConnection"}")
        // Response code 0 is the library's OK code; any other code falls through to the logging
        // branch.
        if (billingResult.responseCode == 0) {
            // The list is cleared before both queries so their listeners append to an empty list.
            // With isConnecting false and isReconnecting true, the subscription response forwards
            // the list at once, and the in-app response forwards only after the subscription
            // response has arrived.
            manager.purchasedSubscriptionList.clear()
            manager.isConnecting = false
            manager.isReconnecting = true

            manager.billingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                PurchaseQueryListener(manager, 0)
            )

            manager.billingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                PurchaseQueryListener(manager, 1)
            )
            t0("Billing ${manager.tag} ${"Billing Response OK"}")
            val params = QueryProductDetailsParams.newBuilder()
            val productList: MutableList<QueryProductDetailsParams.Product> = ArrayList()
            if ("subs" == "subs") {
                // Every id in skuLists.second becomes a product of type subs.
                manager.skuLists.second.forEach { product ->
                    t0("Billing ${manager.tag} ${"Add SUBSCRIPTION_SKUS"} $product")
                    val holder = QueryProductDetailsParams.Product.newBuilder()
                    holder.setProductId(product)
                    holder.setProductType("subs")
                    productList.add(holder.build())
                }
            } else {
                manager.skuLists.first.forEach { product ->
                    t0("Billing ${manager.tag} ${"Add INAPP_SKUS"}")
                    val holder = QueryProductDetailsParams.Product.newBuilder()
                    holder.setProductId(product)
                    holder.setProductType("inapp")
                    productList.add(holder.build())
                }
            }

            // Throws IllegalArgumentException when skuLists.second is empty, before any product
            // details query is sent.
            require(productList.isNotEmpty()) { "Product list cannot be empty." }
            val productType = HashSet<String>()
            for (product in productList) {
                // play_pass_subs is left out of this check, and all other products must share one
                // type. That holds here because every product is subs.
                if ("play_pass_subs" != product.productType) {
                    productType.add(product.productType)
                }
            }
            require(productType.size <= 1) { "All products should be of the same product type." }
            params.setProductList(productList)

            t0("Billing ${manager.tag} ${"queryProductDetail"}")
            val client = manager.billingClient
            if (client != null) {
                // The manager itself receives the product details response.
                client.queryProductDetailsAsync(params.build(), manager)
            }
        } else {
            t0("Billing ${billingResult.debugMessage}")
        }
    }
}
