/*
 * Stores each freshly fetched product through the DAO, then reads every InApp_Detail row with a
 * hand-built Room query. Each row is mapped to a SkuDetail, and the results form a map keyed by
 * sku. The map is written into the caller's ObjectRef instead of being returned, so the caller
 * reads list.element after this call finishes.
 */
package app.billing

import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query as roomQuery
import app.billing.dao.InAppDetailDao
import ads.common.FacebookUtils.logTest as t0
import com.android.billingclient.api.ProductDetails
import com.fast.billingclient.database.entities.SkuDetail
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

suspend fun BillingManager.skuDetailsLoad(unfetchedSkuDetailsList: List<ProductDetails>, list: Ref.ObjectRef<Map<String?, SkuDetail>>) {
    unfetchedSkuDetailsList.forEach {
        t0("${this.tag} Products ${Gson().toJson(it)}")
        purchaseDao.insertNewProduct(Pair(it.productId, it))
    }

    val dao = purchaseDao as InAppDetailDao
    // A pooled query with no bound arguments; it must be released, which the finally block does.
    val query = RoomSQLiteQuery.acquire("Select * from InApp_Detail", 0)
    val db = dao.database
    db.assertNotSuspendingTransaction()
    val cursor = roomQuery(db, query, false, null)
    val skuDetailsList = try {
        // Each lookup throws IllegalArgumentException if its column is missing, so a schema
        // mismatch fails before any row is read.
        val skuIndex = getColumnIndexOrThrow(cursor, "sku")
        val canPurchaseIndex = getColumnIndexOrThrow(cursor, "canPurchase")
        val originalJsonIndex = getColumnIndexOrThrow(cursor, "originalJson")
        val productIdIndex = getColumnIndexOrThrow(cursor, "productId")
        val titleIndex = getColumnIndexOrThrow(cursor, "title")
        val descriptionIndex = getColumnIndexOrThrow(cursor, "description")
        val isSubscriptionIndex = getColumnIndexOrThrow(cursor, "isSubscription")
        val offerTagIndex = getColumnIndexOrThrow(cursor, "offerTag")
        val offerTokenIndex = getColumnIndexOrThrow(cursor, "offerToken")
        val typeIndex = getColumnIndexOrThrow(cursor, "type")
        val haveTrialPeriodIndex = getColumnIndexOrThrow(cursor, "haveTrialPeriod")
        val details = ArrayList<SkuDetail>(cursor.count)
        while (cursor.moveToNext()) {
            val detail = SkuDetail()
            // Text columns are checked with isNull so that SQL NULL becomes Kotlin null.
            detail.sku = if (cursor.isNull(skuIndex)) null else cursor.getString(skuIndex)
            // Booleans are stored as integers, and any non-zero value reads as true, so 1 gives
            // true and 0 gives false.
            detail.canPurchase = cursor.getInt(canPurchaseIndex) != 0
            detail.originalJson = if (cursor.isNull(originalJsonIndex)) null else cursor.getString(originalJsonIndex)
            detail.productId = if (cursor.isNull(productIdIndex)) null else cursor.getString(productIdIndex)
            detail.title = if (cursor.isNull(titleIndex)) null else cursor.getString(titleIndex)
            detail.description = if (cursor.isNull(descriptionIndex)) null else cursor.getString(descriptionIndex)
            detail.isSubscription = cursor.getInt(isSubscriptionIndex) != 0
            detail.offerTag = if (cursor.isNull(offerTagIndex)) null else cursor.getString(offerTagIndex)
            detail.offerToken = if (cursor.isNull(offerTokenIndex)) null else cursor.getString(offerTokenIndex)
            detail.type = if (cursor.isNull(typeIndex)) null else cursor.getString(typeIndex)
            detail.haveTrialPeriod = cursor.getInt(haveTrialPeriodIndex) != 0
            details.add(detail)
        }
        // The list is the value of the try expression.
        details
    } finally {
        // Closing the cursor and releasing the query also run when mapping throws.
        cursor.close()
        query.release()
    }

    // associateBy keeps the last row for a repeated sku, so two rows with sku "a" leave only the
    // later one. A null sku becomes the null key.
    val lpcheckoutList = skuDetailsList.associateBy { it.sku }

    list.element = lpcheckoutList
}
