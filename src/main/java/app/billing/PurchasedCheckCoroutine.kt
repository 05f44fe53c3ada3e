/*
 * Publishes the purchases on productEvents and marks the user premium when any purchase's first
 * SKU is one of the subscription or in-app ids. A single ALREADY_PURCHASED error is emitted if at
 * least one purchase matched. With no match, nothing is emitted and isPremiumUser keeps its value.
 */
package app.billing

import errors.BillingErrorType as BillingError
import app.common.ResultWrapper as Variable
import com.android.billingclient.api.Purchase
import com.fast.billingclient.billing.enums.BillingState
import com.fast.billingclient.billing.model.BillingModel

suspend fun BillingManager.purchasedCheck(purchases: MutableList<Purchase>) {
    productEvents.emit(purchases)
    var alreadyPurchased = false

    purchases.forEach { purchase ->
        when {
            // Only skus[0] is compared, first against the subscription ids and then against the
            // in-app ids; both branches have the same effect.
            skuLists.second.contains(purchase.skus[0]) -> {
                isPremiumUser = true
                alreadyPurchased = true
            }
            skuLists.first.contains(purchase.skus[0]) -> {
                isPremiumUser = true
                alreadyPurchased = true
            }
        }
    }

    // Two matching purchases still emit one error.
    if (alreadyPurchased) {
        _billingState.emit(
            Variable(
                BillingModel(
                    BillingState.BillingError, BillingError.ALREADY_PURCHASED
                )
            )
        )
    }
}
