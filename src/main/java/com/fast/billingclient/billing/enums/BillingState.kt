package com.fast.billingclient.billing.enums

import androidx.annotation.Keep

/**
 * Where a purchase stands, as BillingManager reports it. The order is read by position
 * (BillingResponseHandler: 2, 4 and 5 end the purchase screen, 3 is an error).
 */
@Keep
enum class BillingState {
    Idle,
    ProductAcknowledgment,
    ProductPurchased,
    BillingError,
    ProductAlreadyOwned,
    AnotherProductAlreadyOwned,
    PendingPurchase,
    Cancelled,
    UnknownErrorState
}
