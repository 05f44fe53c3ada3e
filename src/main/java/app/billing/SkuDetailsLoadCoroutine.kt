package app.billing

import androidx.work.t
import app.billing.dao.InAppDetailDao_Impl
import com.bumptech.glide.c_2.t0
import com.bumptech.glide.d_2
import com.bumptech.glide.e_2
import com.fast.billingclient.database.entities.SkuDetail
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import l3.n_2

suspend fun BillingManager.skuDetailsLoad(unfetchedSkuDetailsList: List<n_2>, list: Ref.ObjectRef<Map<String?, SkuDetail>>) {
    unfetchedSkuDetailsList.forEach {
        t0("${this.getTag()} Products ${Gson().h(it)}")
        purchaseDao.insertNewProduct(Pair(it.c, it))
    }

    val dao = purchaseDao as InAppDetailDao_Impl
    val query = t.r(0, "Select * from InApp_Detail")
    val db = dao.db
    db.b()
    val cursor = e_2.L(db, query)
    val skuDetailsList = try {
        val skuIndex = d_2.o(cursor, "sku")
        val canPurchaseIndex = d_2.o(cursor, "canPurchase")
        val originalJsonIndex = d_2.o(cursor, "originalJson")
        val productIdIndex = d_2.o(cursor, "productId")
        val titleIndex = d_2.o(cursor, "title")
        val descriptionIndex = d_2.o(cursor, "description")
        val isSubscriptionIndex = d_2.o(cursor, "isSubscription")
        val offerTagIndex = d_2.o(cursor, "offerTag")
        val offerTokenIndex = d_2.o(cursor, "offerToken")
        val typeIndex = d_2.o(cursor, "type")
        val haveTrialPeriodIndex = d_2.o(cursor, "haveTrialPeriod")
        val details = ArrayList<SkuDetail>(cursor.count)
        while (cursor.moveToNext()) {
            val detail = SkuDetail()
            detail.sku = if (cursor.isNull(skuIndex)) null else cursor.getString(skuIndex)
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
        details
    } finally {
        cursor.close()
        query.release()
    }

    val lpcheckoutList = skuDetailsList.associateBy { it.sku }

    list.element = lpcheckoutList

    this@skuDetailsLoad.purchaseEvents.emit(lpcheckoutList)
}
