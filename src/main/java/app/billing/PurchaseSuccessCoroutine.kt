/*
 * Emits a ProductPurchased state with no error before handlePurchase runs with false, so
 * collectors see the purchase state first.
 */
package app.billing

import app.common.ResultWrapper as Variable
import com.android.billingclient.api.Purchase
import com.fast.billingclient.billing.enums.BillingState
import com.fast.billingclient.billing.model.BillingModel

suspend fun BillingManager.purchaseSuccess(purchase: Purchase) {
    _billingState.emit(Variable(BillingModel(BillingState.ProductPurchased, null)))
    handlePurchase(false, purchase)
}
