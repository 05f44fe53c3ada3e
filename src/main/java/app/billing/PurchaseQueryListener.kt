package app.billing

import com.android.billingclient.api.Purchase
import com.bumptech.glide.c_2.t0
import com.google.gson.Gson
import l3.h_2
import l3.q_2

// kind 0 handles the subscription purchases response, any other value the in-app one
class PurchaseQueryListener(
    val owner: BillingManager,
    val kind: Int,
) : q_2 {
    override fun a(billingClient: h_2, purchaseList: List<Purchase>) {
        when (kind) {
            0 -> {
                owner.purchasedSubscriptionList.addAll(purchaseList)
                t0("Billing BillingClient SUBS queryPurchasesAsync InappResponse:${owner.isReconnecting}  and ProductList: purchaseList1 ${owner.purchasedSubscriptionList.size}  ${Gson().h(owner.purchasedSubscriptionList)}")
                owner.isConnecting = true
                if (owner.isReconnecting) owner.handleQueryPurchases(billingClient, owner.purchasedSubscriptionList)
            }
            else -> {
                owner.purchasedSubscriptionList.addAll(purchaseList)
                t0("Billing BillingClient IN_APP queryPurchasesAsync InSubscriptionResponse:${owner.isConnecting}  and ProductList:${Gson().h(owner.purchasedSubscriptionList)}")
                owner.isReconnecting = true
                if (owner.isConnecting) owner.handleQueryPurchases(billingClient, owner.purchasedSubscriptionList)
            }
        }
    }
}
