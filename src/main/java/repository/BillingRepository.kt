package repository

import app.billing.BillingManager
import app.billing.dao.BillingDao

/**
 * What the billing view model works on: the Play Billing manager and the InApp_Detail/InAppOffers
 * store. FacebookApplication names it BillingRepositoryDetail.
 */
class BillingRepository(
    val billingManager: BillingManager,
    val dao: BillingDao,
) {
    /** The user owns one of the app's products (BillingManager keeps it under "premium_user"). */
    fun isAvailable(): Boolean = billingManager.isPremiumUser

    /** isAvailable under the name the purchase launcher calls. */
    fun isPremium(): Boolean = isAvailable()
}
