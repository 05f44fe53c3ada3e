package com.fast.billingclient.database.entities

import androidx.annotation.Keep

/**
 * A row of InApp_Detail: one store product. canPurchase is false once the user owns it.
 */
@Keep
class SkuDetail {
    var sku: String? = null
    var canPurchase: Boolean = true
    var originalJson: String? = null
    var productId: String? = null
    var title: String? = null
    var description: String? = null
    var isSubscription: Boolean = false
    var offerTag: String? = null
    var offerToken: String? = null
    var type: String? = null
    var haveTrialPeriod: Boolean = false
}
