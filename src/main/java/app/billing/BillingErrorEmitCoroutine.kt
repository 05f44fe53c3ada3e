/*
 * Turns a failed billing result into an error type and logs it while holding the manager's lock.
 * It then emits the error as a BillingError state on _billingState. The emit sits outside
 * synchronized because Kotlin does not allow a suspension point inside a critical section.
 */
package app.billing

import errors.BillingErrorType as BillingError
import app.common.ResultWrapper as Variable
import com.android.billingclient.api.Purchase
import ads.common.FacebookUtils.logTest as t0
import com.android.billingclient.api.BillingResult
import com.fast.billingclient.billing.enums.BillingState
import com.fast.billingclient.billing.model.BillingModel

suspend fun BillingManager.billingErrorEmit(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
    val state = BillingState.BillingError
    val billingModel: BillingError
    synchronized(this) {
        billingModel = when (billingResult.responseCode) {
            // Library codes 2 and -1 are service unavailable and service disconnected, and both
            // are reported as no internet. Codes 3 and 4 are billing unavailable and item
            // unavailable.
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
                // Every other code, including user-cancelled 1 and error 6, maps to USER_CANCEL;
                // for example, code 6 emits USER_CANCEL.
                BillingError.USER_CANCEL
            }
        }
        t0("Billing ${this.tag} ${"extractErrorOfBilling"} ${billingModel.message}")
    }
    this._billingState.emit(
        Variable(
            BillingModel(
                state, billingModel
            )
        )
    )
}
