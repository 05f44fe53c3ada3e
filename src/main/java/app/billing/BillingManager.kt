/*
 * Tracks Google Play Billing purchases and turns the billing callbacks into a premium flag and UI
 * state. Purchase-flow results arrive in onPurchasesUpdated, product lookups in
 * onProductDetailsResponse and owned-purchase queries in handleQueryPurchases. Each handler counts
 * a purchase only when its first product id is in one of the two id lists from AppPreferences.
 * Matching purchases go to handlePurchase, which writes the flag and the DAO record. Progress and
 * errors are emitted as ResultWrapper<BillingModel> into _billingState, mostly from Dispatchers.IO
 * coroutines, so the callbacks return at once.
 */
package app.billing

import android.content.Context
import android.os.Handler
import android.os.Looper

import app.billing.dao.InAppDetailDao
import errors.BillingErrorType as PurchaseStatus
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

import ads.common.FacebookUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class BillingManager(
    val context: Context,
    private val sharedPreferences: AppPreferences,
    val purchaseDao: InAppDetailDao
) : PurchasesUpdatedListener, ProductDetailsResponseListener {
 
    /**
     * Every use goes through ?., so while this is null startBillingConnection does nothing and no
     * purchase is acknowledged; a SERVICE_DISCONNECTED product response ends the connection and
     * sets it back to null.
     */
    var billingClient: BillingClient? = null
    var isConnecting = false
    var isReconnecting = false
    val tag by lazy {
        BillingManager::class.java.simpleName
    }
    // first: in-app product ids, second: subscription product ids
    val skuLists by lazy {
        // Read from preferences once, on first use, so id lists saved later are not seen by this
        // instance.
        Pair(sharedPreferences.inAppSkus, sharedPreferences.subscriptionSkus)
    }
 
    private val _purchaseEvents = MutableSharedFlow<Pair<BillingResult, List<Purchase>?>>()
    private val _productEvents = MutableSharedFlow<Pair<BillingResult, List<ProductDetails>?>>()
    /** The owned purchases PurchasedCheckCoroutine is handed; nothing collects them. */
    val productEvents = MutableSharedFlow<List<Purchase>>()
 
    /**
     * Public, and written by every handler; as a StateFlow it keeps only the latest value, so a
     * slow collector may skip intermediate states such as SYNCING.
     */
    val _billingState = MutableStateFlow<ResultWrapper<BillingModel>?>(null) // null initially, no state
    private val billingState = _billingState.asStateFlow() // StateFlow to be observed
 
    init {
        Handler(Looper.getMainLooper())
        FacebookUtils.logTest("Billing $tag init")
 
    }
 
    val purchasedSubscriptionList = arrayListOf<Purchase>()
 
 
    /**
     * canPurchase false yields ProductAlreadyOwned/ALREADY_PURCHASED, anything else
     * AnotherProductAlreadyOwned/Already_OWNED_A_ITEM; it suspends only because emit does.
     */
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
 
    /**
     * Looks only at the first product id. A known id sets premium to true; an unknown id sets it
     * to the inverse of needToCalled. runCatching swallows failures, so a purchase with no ids
     * leaves both the flag and the database unchanged. Both callers here run inside IO coroutines,
     * keeping the DAO write off the main thread.
     */
    fun handlePurchase(needToCalled: Boolean, purchase: Purchase) {
        runCatching {
            if (purchase.skus[0] in skuLists.first || purchase.skus[0] in skuLists.second) {
                isPremiumUser = true
            } else {
                isPremiumUser = needToCalled.not()
            }
            purchaseDao.setPurchasedItem(
                purchase.skus[0], needToCalled
            )
        }
    }
 
    /**
     * The flag is cleared at once; purchaseFlagUpdate(false) runs in a new IO coroutine, so this
     * returns before it finishes.
     */
    fun resetPremium() {
        isPremiumUser = false
        CoroutineScope(Dispatchers.IO).launch {
            purchaseFlagUpdate(false)
        }
    }
 
    /**
     * An empty list resets premium whatever the response code, and a failed response with
     * purchases also resets it. An OK response with purchases never resets: only PURCHASED items
     * with a known first id reach handlePurchase(true, ...), so pending or unknown purchases leave
     * the flag as it was.
     */
    fun handleQueryPurchases(
        billingResult: BillingResult,
        purchases: ArrayList<Purchase>
    ) {
        FacebookUtils.logTest("Billing $tag mainHandelQueryPurchase is called")
        if (purchases.isEmpty()) {
            resetPremium()
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases.isEmpty()) {
                resetPremium()
                FacebookUtils.logTest("Billing $tag queryPurchases List Empty")
            } else {
                // A copy, taken here on the main thread: the next query response adds to the list while this runs
                val purchases = ArrayList(purchases)
                CoroutineScope(Dispatchers.IO).launch {
                    FacebookUtils.logTest("Billing $tag queryPurchases List not Empty")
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
            FacebookUtils.logTest("Billing $tag queryPurchases ${billingResult.debugMessage}")
        }
    }
 
    /**
     * On OK with a non-empty list, the products are stored first, then Idle/FINISHED is emitted
     * once per product with a known id; a response with no known ids stores products but emits
     * nothing. Codes other than OK and SERVICE_DISCONNECTED are only logged.
     */
    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: List<ProductDetails>
    ) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
 
        if (productDetailsList.isNotEmpty())
            for (details in productDetailsList) {
                FacebookUtils.logTest("Billing Product: ${details.productId}")
            }
        FacebookUtils.logTest("Billing responseCode $responseCode productDetailsList $productDetailsList")
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                var returnValue = Unit
                if (productDetailsList.isNullOrEmpty()) {
                    FacebookUtils.logTest("Billing $tag onProductDetailsResponse list Null or Empty")
                } else {
                    val productDetails: Map<String?, ProductDetails> =
                        productDetailsList.associateBy { it.productId }
                    CoroutineScope(Dispatchers.IO).launch {
                        // The products are stored (InApp_Detail, InAppOffers) for the purchase screen
                        skuDetailsLoad(productDetailsList, Ref.ObjectRef())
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
 
    /**
     * An unacknowledged PURCHASED purchase with a known id emits SYNCING, is acknowledged and on
     * OK goes to handlePurchase(true, ...), otherwise FAILED. Already acknowledged or
     * non-PURCHASED purchases emit PendingPurchase/FAILED. A non-OK code, or OK with a null or
     * empty list, emits Cancelled for USER_CANCELED and UnknownErrorState otherwise.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // purchases can be null when user cancels
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
            CoroutineScope(Dispatchers.IO).launch {
                purchases.forEach {
                    // acknowledge only if purchase is completed and not already ack'ed
                    if (!it.isAcknowledged && it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        // An unacknowledged PURCHASED purchase whose id is in neither list gets no
                        // emission and no acknowledgment.
                        when (it.skus[0]) {
                            in skuLists.first, in skuLists.second -> {
                                // SYNCING and the acknowledgment outcome come from separate
                                // coroutines, so this code does not fix which reaches
                                // _billingState first.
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
                                // With no client, nothing is acknowledged and SYNCING stays the
                                // last state emitted for this purchase.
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
 
    /**
     * The getter reads AppPreferences.isPremiumUser; the setter writes the premium_user key with
     * apply(), which changes memory at once and saves to disk in the background.
     */
    var isPremiumUser: Boolean
        get() = sharedPreferences.isPremiumUser
        set(value) {
            sharedPreferences.preferences.edit().putBoolean("premium_user", value).apply()
        }
 
    /**
     * Logs the connection state, then starts a connection with a BillingClientListener wrapping
     * this manager; a null client means only the log line runs.
     */
    fun startBillingConnection() {
        FacebookUtils.logTest("Billing $tag startBillingConnection Before ${billingClient?.connectionState}")
        billingClient?.startConnection(BillingClientListener(this))
 
    }
}
