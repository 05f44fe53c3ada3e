package app.billing

import android.content.Context
import android.os.Handler
import android.os.Looper

import app.billing.dao.InAppDetailDao
import app.billing.status.PurchaseStatus
import app.common.AppPreferences
import app.common.ResultWrapper

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.acknowledgePurchase

import com.fast.billingclient.billing.enums.BillingState
import com.fast.billingclient.billing.model.BillingModel
import com.fast.billingclient.database.entities.SkuDetail

import h7.q_2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class BillingManager(
    private val context: Context,
    private val sharedPreferences: AppPreferences,
    private val purchaseDao: InAppDetailDao
) : PurchasesUpdatedListener, ProductDetailsResponseListener {
 
    var billingClient: BillingClient? = null
    var isConnecting = false
    var isReconnecting = false
    private val tag by lazy {
        BillingManager::class.java.simpleName
    }
    // first: in-app product ids, second: subscription product ids
    private val skuLists by lazy {
        Pair(sharedPreferences.inAppSkus, sharedPreferences.subscriptionSkus)
    }
 
    private val _purchaseEvents = MutableSharedFlow<Pair<BillingResult, List<Purchase>?>>()
    private val _productEvents = MutableSharedFlow<Pair<BillingResult, List<ProductDetails>?>>()
 
    private val _billingState = MutableStateFlow<ResultWrapper?>(null) // null initially, no state
    private val billingState = _billingState.asStateFlow() // StateFlow to be observed
 
    init {
        Handler(Looper.getMainLooper())
        com.bumptech.glide.c_2.t0("Billing $tag init")
 
    }
 
    private val pendingPurchases = arrayListOf<Purchase>()
 
 
    suspend fun emitPurchaseState(sku: SkuDetail) {
        if (!sku.canPurchase) {
            _billingState.emit(
                ResultWrapper(
                    BillingModel(
                        BillingState.ProductAlreadyOwned,
                        PurchaseStatus.ALREADY_PURCHASED
                    )
                )
            )
        } else {
            _billingState.emit(
                ResultWrapper(
                    BillingModel(
                        BillingState.AnotherProductAlreadyOwned,
                        PurchaseStatus.Already_OWNED_A_ITEM
                    )
                )
            )
        }
    }
 
    private fun handlePurchase(needToCalled: Boolean, purchase: Purchase) {
        runCatching {
            if (purchase.skus[0] in skuLists.first || purchase.skus[0] in skuLists.second) {
                isPremiumUser = needToCalled.not()
            } else {
                isPremiumUser = needToCalled.not()
            }
            purchaseDao.setPurchasedItem(
                purchase.skus[0], needToCalled
            )
        }
    }
 
    fun resetPremium() {
        isPremiumUser = false
        CoroutineScope(Dispatchers.IO).launch {
            purchaseDao.resetPremium()
        }
    }
 
    fun handleQueryPurchases(
        billingResult: BillingResult,
        purchases: ArrayList<Purchase>
    ) {
        com.bumptech.glide.c_2.t0("Billing $tag mainHandelQueryPurchase is called")
        if (purchases.isEmpty()) {
            resetPremium()
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases.isEmpty()) {
                resetPremium()
                com.bumptech.glide.c_2.t0("Billing $tag queryPurchases List Empty")
            } else {
                CoroutineScope(Dispatchers.IO).launch {
                    com.bumptech.glide.c_2.t0("Billing $tag queryPurchases List not Empty")
                    purchases.forEach {
                        if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            when (it.skus[0]) {
                                in skuLists.first, in skuLists.second ->
                                    handlePurchase(true, it)
                            }
                        }
                    }
                }
            }
        } else {
            resetPremium()
            com.bumptech.glide.c_2.t0("Billing $tag queryPurchases ${billingResult.debugMessage}")
        }
    }
 
    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: List<ProductDetails>
    ) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
 
        if (productDetailsList.isNotEmpty())
            for (details in productDetailsList) {
                com.bumptech.glide.c_2.t0("Billing Product: ${details.f}")
            }
        com.bumptech.glide.c_2.t0("Billing responseCode $responseCode productDetailsList $productDetailsList")
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                var returnValue = q_2.c
                if (productDetailsList.isNullOrEmpty()) {
                    com.bumptech.glide.c_2.t0("Billing $tag onProductDetailsResponse list Null or Empty")
                } else {
                    val productDetails: Map<String?, ProductDetails> =
                        productDetailsList.associateBy { it.productId }
                    CoroutineScope(Dispatchers.IO).launch {
                        productDetailsList.forEach { list ->
                            when (list.productId) {
                                in skuLists.first, in skuLists.second -> {
                                    _billingState.emit(
                                        ResultWrapper(
                                            BillingModel(
                                                BillingState.Idle,
                                                PurchaseStatus.FINISHED
                                            )
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                billingClient?.endConnection()
                billingClient = null
                CoroutineScope(Dispatchers.IO).launch {
                    startBillingConnection()
                }
            }
        }
    }
 
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // purchases can be null when user cancels
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
            CoroutineScope(Dispatchers.IO).launch {
                purchases.forEach {
                    // acknowledge only if purchase is completed and not already ack'ed
                    if (!it.isAcknowledged && it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        when (it.skus[0]) {
                            in skuLists.first, in skuLists.second -> {
                                CoroutineScope(Dispatchers.IO).launch {
                                    _billingState.emit(
                                        ResultWrapper(
                                            BillingModel(
                                                BillingState.ProductAcknowledgment,
                                                PurchaseStatus.SYNCING
                                            )
                                        )
                                    )
                                }
                                val params = AcknowledgePurchaseParams
                                    .newBuilder()
                                    .setPurchaseToken(it.purchaseToken)
                                billingClient?.let { billingClient ->
                                    CoroutineScope(Dispatchers.IO).launch {
                                        val ackPurchaseResult = billingClient.acknowledgePurchase(params.build())
                                        if (ackPurchaseResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                            handlePurchase(true, it)
                                        } else {
                                            CoroutineScope(Dispatchers.IO).launch {
                                                _billingState.emit(
                                                    ResultWrapper(
                                                        BillingModel(
                                                            BillingState.ProductAcknowledgment,
                                                            PurchaseStatus.FAILED
                                                        )
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        CoroutineScope(Dispatchers.IO).launch {
                            _billingState.emit(
                                ResultWrapper(
                                    BillingModel(
                                        BillingState.PendingPurchase,
                                        PurchaseStatus.FAILED
                                    )
                                )
                            )
                        }
                    }
                }
            }
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    _billingState.emit(
                        ResultWrapper(
                            BillingModel(
                                BillingState.Cancelled,
                                PurchaseStatus.USER_CANCELLED
                            )
                        )
                    )
                } else {
                    _billingState.emit(
                        ResultWrapper(
                            BillingModel(
                                BillingState.UnknownErrorState,
                                PurchaseStatus.FAILED
                            )
                        )
                    )
                }
            }
        }
 
    }
 
    var isPremiumUser: Boolean
        get() = sharedPreferences.isPremiumUser
        set(value) {
            sharedPreferences.preferences.edit().putBoolean("premium_user", value).apply()
        }
 
    fun startBillingConnection() {
        com.bumptech.glide.c_2.t0("Billing $tag startBillingConnection Before ${billingClient?.connectionState}")
        billingClient?.startConnection(LoginStateObserver(this))
 
    }
}
