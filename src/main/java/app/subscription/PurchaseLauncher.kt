/*
 * Starts a subscription purchase for the plan chosen on the subscription fragment. It reads the
 * plan's stored detail through the DAO and also queries the Room table directly for the first
 * subscription SKU marked not purchasable, which is used only in a log line. If the plan is not
 * purchasable or the user is premium, it flags premium and emits the purchase state. Otherwise it
 * builds BillingFlowParams from the stored product JSON and offer token. The result, which may be
 * null, goes to launchSubscriptionPurchase on the main dispatcher.
 */
package app.subscription

import android.app.Activity
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query as roomQuery
import app.billing.dao.InAppDetailDao
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import ads.common.FacebookUtils.logTest as t0
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.view.fragments.subscription.SubscriptionFragment2

fun CoroutineScope.launchPurchase(
    fragment: SubscriptionFragment2,
    activity: Activity,
) {
    val billingModel = fragment.billingViewModel

    // When isPurchaseFlowActive is false the yearly plan is chosen, and when it is true the
    // monthly one; the binder highlights the cards the same way.
    val productId = if (!fragment.isPurchaseFlowActive) {
        fragment.yearlyPlan
    } else {
        fragment.monthlyPlan
    }

    val repository = billingModel.billingRepository
    val skuDetailDao = repository.dao as InAppDetailDao
    val detail = skuDetailDao.findDetailBySku(productId)
    val query = RoomSQLiteQuery.acquire("Select sku from InApp_Detail where canPurchase=0 and type = 'subs'", 0)
    skuDetailDao.database.assertNotSuspendingTransaction()
    val cursor = roomQuery(skuDetailDao.database, query, false, null)
    // Only the first row is read, and no rows or a null column give null. The finally block closes
    // the cursor and releases the acquired query either way.
    val newPurchased = try {
        if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getString(0) else null
    } finally {
        cursor.close()
        query.release()
    }
    t0("Billing AppBillingRepository launchPurchaseSubscription PremiumUser:${repository.isAvailable()} and PurchaseSku:$newPurchased")
    var billingParam: BillingFlowParams? = null

    if (detail != null) {
        // The premium flag is set if the product id is in either SKU list, and in this branch no
        // flow params are built.
        if (!detail.canPurchase || repository.isPremium()) {
            val billingManager = repository.billingManager
            if (billingManager.skuLists.second.contains(detail.productId)) {
                billingManager.isPremiumUser = true
            } else if (billingManager.skuLists.first.contains(detail.productId)) {
                billingManager.isPremiumUser = true
            }
            t0("Billing ${billingManager.tag} updatePremiumPurchaseAlready ${detail.canPurchase}")
            // The emit runs in a new IO scope that is not tied to the caller, so cancelling the
            // caller does not stop it.
            CoroutineScope(Dispatchers.IO).launch {
                billingManager.emitPurchaseState(detail)
            }
        } else {
            val productDetail = Gson().fromJson(
                detail.originalJson,
                ProductDetails::class.java
            ) as ProductDetails?
            if (productDetail != null) {
                t0("Billing AppBillingRepository launchPurchaseSubscription ${detail.offerToken}")
                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetail)
                        .setOfferToken(detail.offerToken)
                        .build()
                )
                billingParam = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                    .build()
            }
        }
    }
    // billingParam stays null when the detail is missing, the plan is not purchasable or the JSON
    // gives nothing, and launchSubscriptionPurchase receives that null.
    launch(Dispatchers.Main) {
        launchSubscriptionPurchase(billingParam, fragment, activity)
    }
}
