/*
 * Pairs a billing state with an error type that may be null; @Keep keeps it through code
 * shrinking.
 */
package com.fast.billingclient.billing.model

import androidx.annotation.Keep
import com.fast.billingclient.billing.enums.BillingState
import errors.BillingErrorType

@Keep
data class BillingModel(
        val state: BillingState, val errorType: BillingErrorType?
)
