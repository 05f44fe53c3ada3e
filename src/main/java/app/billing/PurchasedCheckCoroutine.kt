package app.billing

import app.billing.errors.BillingError
import app.billing.events.Variable
import com.android.billingclient.api.Purchase
import com.fast.billingclient.billing.enums.BillingState
import com.fast.billingclient.billing.model.BillingModel

suspend fun BillingManager.purchasedCheck(purchases: MutableList<Purchase>) {
    productEvents.emit(purchases)
    var alreadyPurchased = false

    purchases.forEach { purchase ->
        when {
            getSkuLists().subscriptionSkus.contains(purchase.a()[0]) -> {
                setPremiumUser(true)
                alreadyPurchased = true
            }
            getSkuLists().inAppSkus.contains(purchase.a()[0]) -> {
                setPremiumUser(true)
                alreadyPurchased = true
            }
        }
    }

    if (alreadyPurchased) {
        billingState.emit(
            Variable(
                BillingModel(
                    BillingState.BillingError, BillingError.ALREADY_PURCHASED
                )
            )
        )
    }
}
