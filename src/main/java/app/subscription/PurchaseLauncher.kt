package app.subscription

import android.app.Activity
import androidx.work.t
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.bumptech.glide.c_2
import com.bumptech.glide.e_2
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

    val productId = if (!fragment.isPurchaseFlowActive) {
        fragment.yearlyPlan.value
    } else {
        fragment.monthlyPlan.value
    }

    val repository = billingModel.billingRepository
    val skuDetailDao = repository.skuDetailDao
    val detail = skuDetailDao.getSkuDetail(productId)
    val query = t.r(0, "Select sku from InApp_Detail where canPurchase=0 and type = 'subs'")
    skuDetailDao.db.assertNotSuspendingTransaction()
    val cursor = e_2.L(skuDetailDao.db, query)
    val newPurchased = try {
        if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getString(0) else null
    } finally {
        cursor.close()
        query.release()
    }
    c_2.t0("Billing AppBillingRepository launchPurchaseSubscription PremiumUser:${repository.isPremium()} and PurchaseSku:$newPurchased")
    var billingParam: BillingFlowParams? = null

    if (detail != null) {
        if (!detail.canPurchase || repository.isPremium()) {
            val billingManager = repository.billingManager
            if (billingManager.skuLists().subscriptionSkus.contains(detail.productId)) {
                billingManager.setPremium(true)
            } else if (billingManager.skuLists().inAppSkus.contains(detail.productId)) {
                billingManager.setPremium(true)
            }
            c_2.t0("Billing ${billingManager.logTag()} updatePremiumPurchaseAlready ${detail.canPurchase}")
            CoroutineScope(Dispatchers.IO).launch {
                billingManager.updateSkuDetail(detail)
            }
        } else {
            val productDetail = Gson().b(
                ProductDetails::class.java,
                detail.originalJson
            ) as ProductDetails?
            if (productDetail != null) {
                c_2.t0("Billing AppBillingRepository launchPurchaseSubscription ${detail.offerToken}")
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
    launch(Dispatchers.Main) {
        fragment.billingViewModel.billingFlow(billingParam, activity)
    }
}
