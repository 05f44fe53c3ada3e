/*
 * Collects the results of the two purchase queries started after billing setup into the owner's
 * purchasedSubscriptionList, whatever their kind. Kind 0 sets isConnecting and kind 1 sets
 * isReconnecting. Each passes the merged list to handleQueryPurchases only when the other's flag
 * is already true. Because setup clears isConnecting and sets isReconnecting before querying, the
 * subscription response forwards as soon as it arrives.
 */
package app.billing

import com.android.billingclient.api.Purchase
import ads.common.FacebookUtils.logTest as t0
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesResponseListener
import com.google.gson.Gson

// kind 0 handles the subscription purchases response, any other value the in-app one
class PurchaseQueryListener(
    val owner: BillingManager,
    val kind: Int,
) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingClient: BillingResult, purchaseList: List<Purchase>) {
        when (kind) {
            0 -> {
                owner.purchasedSubscriptionList.addAll(purchaseList)
                t0("Billing BillingClient SUBS queryPurchasesAsync InappResponse:${owner.isReconnecting}  and ProductList: purchaseList1 ${owner.purchasedSubscriptionList.size}  ${Gson().toJson(owner.purchasedSubscriptionList)}")
                owner.isConnecting = true
                // If subscriptions answer first, the list handed on holds only them, and the
                // in-app answer later hands on the full list again. If in-app answers first, only
                // the subscription answer forwards.
                if (owner.isReconnecting) owner.handleQueryPurchases(billingClient, owner.purchasedSubscriptionList)
            }
            else -> {
                owner.purchasedSubscriptionList.addAll(purchaseList)
                t0("Billing BillingClient IN_APP queryPurchasesAsync InSubscriptionResponse:${owner.isConnecting}  and ProductList:${Gson().toJson(owner.purchasedSubscriptionList)}")
                owner.isReconnecting = true
                if (owner.isConnecting) owner.handleQueryPurchases(billingClient, owner.purchasedSubscriptionList)
            }
        }
    }
}
