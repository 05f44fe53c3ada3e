package app.billing

import app.shared.TaggedHolder
import com.bumptech.glide.c_2.t0
import com.google.android.gms.internal.play_billing.zzco
import l3.d_2
import l3.h_2
import l3.s_2
import l3.t

class BillingClientListener(val manager: BillingManager) : d_2 {
    override fun a() {
        t0("Billing ${manager.getTag()} ${"onBillingServiceDisconnected"}")
    }

    override fun b(billingResult: h_2) {
        t0("Billing ${manager.getTag()} ${"startBillingConnection"}")
        if (billingResult.a == 0) {
            manager.purchasedSubscriptionList.clear()
            manager.isConnecting = false
            manager.isReconnecting = true

            manager.billingClient?.l(
                l3.a_2(l3.a_2(2).also { it.b = "subs" }),
                PurchaseQueryListener(manager, 0)
            )

            manager.billingClient?.l(
                l3.a_2(l3.a_2(2).also { it.b = "inapp" }),
                PurchaseQueryListener(manager, 1)
            )
            t0("Billing ${manager.getTag()} ${"Billing Response OK"}")
            val params = s_2()
            val productList: MutableList<t> = ArrayList()
            if ("subs" == "subs") {
                manager.getSkuLists().subscriptionSkus.forEach { product ->
                    t0("Billing ${manager.getTag()} ${"Add SUBSCRIPTION_SKUS"} $product")
                    val holder = TaggedHolder(17, null)
                    holder.primary = product
                    holder.secondary = "subs"
                    productList.add(holder.buildProduct())
                }
            } else {
                manager.getSkuLists().inAppSkus.forEach { product ->
                    t0("Billing ${manager.getTag()} ${"Add INAPP_SKUS"}")
                    val holder = TaggedHolder(17, null)
                    holder.primary = product
                    holder.secondary = "inapp"
                    productList.add(holder.buildProduct())
                }
            }

            require(productList.isNotEmpty()) { "Product list cannot be empty." }
            val productType = HashSet<String>()
            for (product in productList) {
                if ("play_pass_subs" != product.b) {
                    productType.add(product.b)
                }
            }
            require(productType.size <= 1) { "All products should be of the same product type." }
            params.a =
                zzco.zzk(productList)

            t0("Billing ${manager.getTag()} ${"queryProductDetail"}")
            val client = manager.billingClient
            if (client != null) {
                require(params.a != null) { "Product list must be set to a non empty list." }
                client.k(s_2(params), manager)
            }
        } else {
            t0("Billing ${billingResult.b}")
        }
    }
}
