package app.billing.dao

import com.fast.billingclient.database.entities.SkuDetail

/**
 * The billing store's DAO; InAppDetailDao is its implementation.
 */
interface BillingDao {
    fun findDetailBySku(key: String?): SkuDetail?
}
