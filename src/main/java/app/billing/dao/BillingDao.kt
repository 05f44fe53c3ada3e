package app.billing.dao

import com.android.billingclient.api.ProductDetails
import com.fast.billingclient.database.entities.InAppOffers
import com.fast.billingclient.database.entities.SkuDetail
import com.google.gson.Gson

/**
 * The billing store's DAO; InAppDetailDao is its implementation.
 */
interface BillingDao {
    fun findDetailBySku(key: String?): SkuDetail?

    fun insertSkuDetail(detail: SkuDetail)

    fun insertOffers(offers: List<InAppOffers>)

    fun deleteOffersBySku(sku: String)

    /**
     * Stores a product the store described (its id first): one InApp_Detail row for the first offer
     * the store lists (purchasable when new; a stored product keeps its owned mark), and that
     * offer's price phases as InAppOffers rows in the order they are billed (free trial,
     * introductory price, base price), replacing the product's earlier ones.
     */
    fun insertNewProduct(product: Pair<String, ProductDetails>) {
        val (sku, details) = product
        val offer = details.subscriptionOfferDetails?.firstOrNull()
        val phases = offer?.pricingPhases?.pricingPhaseList.orEmpty()
        val detail = SkuDetail()
        detail.sku = sku
        detail.canPurchase = findDetailBySku(sku)?.canPurchase ?: true
        detail.originalJson = Gson().toJson(details)
        detail.productId = details.productId
        detail.title = details.title
        detail.description = details.description
        detail.isSubscription = details.productType == "subs"
        detail.offerTag = offer?.offerTags?.firstOrNull()
        detail.offerToken = offer?.offerToken
        detail.type = details.productType
        detail.haveTrialPeriod = phases.firstOrNull()?.priceAmountMicros == 0L
        insertSkuDetail(detail)
        deleteOffersBySku(sku)
        insertOffers(phases.mapIndexed { index, phase ->
            InAppOffers().apply {
                offersId = "$sku:$index"
                offerToken = offer?.offerToken
                this.sku = sku
                formattedPrice = phase.formattedPrice
                billingPeriod = phase.billingPeriod
                priceCurrencyCode = phase.priceCurrencyCode
                priceAmountMicros = phase.priceAmountMicros
                convertedBillingAmount = phase.priceAmountMicros / 1_000_000.0
                billingCycleCount = phase.billingCycleCount
                recurrenceMode = phase.recurrenceMode
                readableDurationDay = durationInDays(phase.billingPeriod)
            }
        })
    }

    /** Days in an ISO-8601 period such as P3D, P1W, P1M or P1Y (a month counted as 30 days). */
    fun durationInDays(period: String?): Int {
        val match = Regex("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?").matchEntire(period ?: "") ?: return 0
        val (years, months, weeks, days) = match.destructured
        return (years.toIntOrNull() ?: 0) * 365 + (months.toIntOrNull() ?: 0) * 30 +
            (weeks.toIntOrNull() ?: 0) * 7 + (days.toIntOrNull() ?: 0)
    }
}
