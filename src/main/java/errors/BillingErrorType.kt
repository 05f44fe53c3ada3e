package errors

import androidx.annotation.Keep

/**
 * What went wrong (or how far it got) in a billing step. The billing code also names it
 * app.billing.errors.BillingError and app.billing.status.PurchaseStatus.
 */
@Keep
enum class BillingErrorType(val message: String) {
    INTERNET_NOT_AVAILABLE("Internet not available"),
    INFORMATION_UNAVAILABLE("Information unavailable"),
    ALREADY_PURCHASED("Already purchased"),
    ITEM_NOT_OWNED("Item not owned"),
    USER_CANCEL("User canceled"),
    Already_OWNED_A_ITEM("Another item is already owned"),
    FINISHED("Finished"),
    SYNCING("Syncing"),
    FAILED("Failed"),
    USER_CANCELLED("User cancelled")
}
