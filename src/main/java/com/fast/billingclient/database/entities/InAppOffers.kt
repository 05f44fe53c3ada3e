package com.fast.billingclient.database.entities

import androidx.annotation.Keep

/**
 * A row of InAppOffers: one price phase of a product's offer (free trial, introductory or base price).
 */
@Keep
class InAppOffers {
    var offersId: String? = null
    var offerToken: String? = null
    var sku: String? = null
    var formattedPrice: String = ""
    var billingPeriod: String? = null
    var priceCurrencyCode: String = ""
    var priceAmountMicros: Long = 0L
    var convertedBillingAmount: Double = 0.0
    var billingCycleCount: Int = 0
    var recurrenceMode: Int = 0
    var readableDurationDay: Int = 0
}
