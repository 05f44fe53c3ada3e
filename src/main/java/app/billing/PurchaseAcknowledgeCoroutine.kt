/*
 * Hands the purchase to handlePurchase with true, where purchaseSuccess passes false.
 */
package app.billing

import com.android.billingclient.api.Purchase

suspend fun BillingManager.purchaseAcknowledge(purchase: Purchase) {
    handlePurchase(true, purchase)
}
