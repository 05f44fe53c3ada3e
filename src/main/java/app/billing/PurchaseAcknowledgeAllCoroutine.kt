/*
 * Publishes the whole list on productEvents, then walks the non-null purchases. For each one whose
 * data says it is not acknowledged, it hands the token and the purchase to billingClient.g.
 * Nothing is sent while billingClient is null.
 */
package app.billing

import com.android.billingclient.api.Purchase
import com.applovin.exoplayer2.a.s_2

suspend fun BillingManager.purchaseAcknowledgeAll(enrichedList: List<Purchase?>) {
    productEvents.emit(enrichedList)
    enrichedList.forEach { purchase ->
        if (purchase != null)
            // A missing acknowledged key defaults to true, so such a purchase is skipped.
            if (!purchase.c.optBoolean("acknowledged", true)) {
                // The token is read from the token key, falling back to purchaseToken when token
                // is absent.
                val token =
                    purchase.c.optString("token", purchase.c.optString("purchaseToken"));
                require(token != null) { "Purchase token must be set" }
                billingClient?.g(
                    l3.a_2(1).also { it.b = token },
                    s_2(3, purchase, this@purchaseAcknowledgeAll, purchase)
                )
            }
    }
}
