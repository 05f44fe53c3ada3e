package app.billing

import app.billing.errors.BillingError
import app.billing.events.Variable
import com.android.billingclient.api.Purchase
import com.bumptech.glide.c_2.t0
import com.fast.billingclient.billing.enums.BillingState
import com.fast.billingclient.billing.model.BillingModel
import l3.h_2

suspend fun BillingManager.billingErrorEmit(billingResult: h_2, purchases: MutableList<Purchase>?) {
    val state = BillingState.BillingError
    val billingModel: BillingError
    synchronized(this) {
        billingModel = when (billingResult.a) {
            2, -1 -> {
                BillingError.INTERNET_NOT_AVAILABLE
            }

            3, 4 -> {
                BillingError.INFORMATION_UNAVAILABLE
            }

            7 -> {
                purchases?.forEach { }
                BillingError.ALREADY_PURCHASED
            }

            8 -> {
                BillingError.ITEM_NOT_OWNED
            }

            else -> {
                BillingError.USER_CANCEL
            }
        }
        t0("Billing ${this.getTag()} ${"extractErrorOfBilling"} ${billingModel.message}")
    }
    this.billingState.emit(
        Variable(
            BillingModel(
                state, billingModel
            )
        )
    )
}
