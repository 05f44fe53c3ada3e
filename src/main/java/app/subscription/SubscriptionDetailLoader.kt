/*
 * Builds the monthly plan's purchase detail and shows its title and price on the subscription
 * screen. load asks the fragment's billing view model for offers, merges them with the given sku
 * through BillingProcessorViewModel.buildDetail, and logs the result as JSON. It then launches a
 * main-thread coroutine in the supplied scope. That coroutine stores the detail on the fragment,
 * sets its amount and formatted amount, and writes the monthly labels into the binding. The UI
 * work is launched and not awaited, so load can return before any view changes.
 */
package app.subscription

import android.view.View
import app.binding.SubscriptionBinding
import ads.common.FacebookUtils
import com.fast.billingclient.billing.BillingProcessorViewModel
import com.fast.billingclient.database.entities.SkuDetail
import com.google.gson.Gson
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.fragments.subscription.SubscriptionFragment2

class SubscriptionDetailLoader(
    private val scope: CoroutineScope,
    private val fragment: SubscriptionFragment2,
    private val sku: SkuDetail,
    private val binding: SubscriptionBinding
) {
    suspend fun load() {
        // Offers are fetched for the fragment's monthlyPlan, while the detail is built from the sku
        // passed to this loader.
        fragment.billingViewModel
            .fetchOffers(fragment.monthlyPlan)
            .let { offerList ->
                BillingProcessorViewModel
                    .buildDetail(sku, offerList)
            }
            .also { detail ->
                FacebookUtils.logTest("SubscriptionScreen onViewBindingCreated: getDetailSubscriptionBySku detailExtract ${Gson().toJson(detail)}")
            }
            .also { detail ->
                // UI updates run on the main thread without suspending the loader
                scope.launch(Dispatchers.Main) {
                    fragment.monthlyPurchaseDetail = detail

                    // Only isOfferAvailable decides the price. With an offer, amount and
                    // formatedAmount take the offer values; without one, they take the actual
                    // values. The free-trial flag never changes which pair is used.
                    detail.formatedAmount = if (!detail.isOfferAvailable && !detail.isFreeTrailAvailable) {
                        detail.amount = detail.actualAmount
                        detail.formatedActualAmount
                    } else if (!detail.isOfferAvailable && detail.isFreeTrailAvailable) {
                        detail.amount = detail.actualAmount
                        detail.formatedActualAmount
                    } else if (detail.isOfferAvailable && !detail.isFreeTrailAvailable) {
                        detail.amount = detail.offerAmount
                        detail.offerFormatedAmount
                    } else if (detail.isOfferAvailable && detail.isFreeTrailAvailable) {
                        detail.amount = detail.offerAmount
                        detail.offerFormatedAmount
                    } else {
                        detail.amount = detail.actualAmount
                        detail.formatedActualAmount
                    }

                    // The title gets a trial suffix only when a free trial exists and
                    // readableDuration is nonzero. For example, 7 gives the monthly label, " - 7"
                    // and the days_free text; every other case gives the bare monthly label.
                    val finalAmount1 = if (detail.isFreeTrailAvailable) {
                        if (detail.readableDuration != 0) {
                            "${fragment.getString(R.string.monthly)} - ${detail.readableDuration}${
                                fragment.getString(
                                    R.string.days_free
                                )
                            }"
                        } else {
                            fragment.getString(R.string.monthly)
                        }
                    } else {
                        fragment.getString(R.string.monthly)
                    }
                    FacebookUtils.logTest(
                        "SubscriptionScreen onViewBindingCreated: setMonthlyRecord Price:$finalAmount1 and offerAmount:${detail.offerFormatedAmount}"
                    )
                    // Divides the chosen amount by 7 and formats it to two decimals.
                    // Locale.ENGLISH keeps a dot as the separator whatever the device locale. For
                    // example, 13.99 gives 1.99857..., shown as 2.00; "%.2f" needs amount to be a
                    // floating-point value.
                    val value = detail.amount / 7
                    val finalAmount = String.format(
                        Locale.ENGLISH,
                        "%.2f",
                        value
                    )
                    val finalAmount2 = "${detail.currency} $finalAmount/weekly, billed monthly at ${detail.currency} ${detail.amount}"
                    // This is the string put into the price view: currency, the unrounded amount,
                    // then the monthly label. For example, USD and 13.99 give "USD 13.99/"
                    // followed by the monthly text.
                    val finalAmount21 = "${detail.currency} ${detail.amount}/${fragment.getString(R.string.monthly)}"

                    FacebookUtils.logTest("SubscriptionScreen finalAmount: $finalAmount21   finalAmount2 $finalAmount2")

                    binding.apply {
                        tvMoveToMonthlyPlan.text = finalAmount1
                        tvMoveToMonthlyPlanPrice.text = finalAmount21
                        tvMoveToMonthlyPlanPrice.visibility = View.VISIBLE
                        tvMoveToMonthlyPlanDuration.visibility = View.GONE
                    }
                }
            }
    }
}
