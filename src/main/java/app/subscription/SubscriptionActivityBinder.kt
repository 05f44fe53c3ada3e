/*
 * Wires the subscription screen's views and fills in yearly plan pricing. A single binder class
 * serves several roles chosen by mode. Mode 0 registers the back callback and click listeners, and
 * other Activity modes repaint the two plan cards from the fragment's isPurchaseFlowActive flag.
 * The SkuDetail modes load offers off the main thread. In mode 1, the offers become an
 * InAppCompleteRequiredDetail that bindYearlyRecord, on the main dispatcher, stores on the
 * fragment and writes into the binding as title, prices and discount.
 */
package app.subscription

import android.app.Activity
import android.view.View
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.binding.SubscriptionBinding
import ads.common.FacebookUtils.logTest as t0
import com.fast.billingclient.billing.BillingProcessorViewModel
import com.fast.billingclient.billing.model.InAppCompleteRequiredDetail
import com.fast.billingclient.database.entities.SkuDetail
import com.google.gson.Gson
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.fragments.subscription.SubscriptionFragment2

class SubscriptionActivityBinder(
    private val fragment: SubscriptionFragment2,
    private val binding: SubscriptionBinding,
    private val mode: Int
) : (Any?) -> Unit {

    /**
     * Mode 3 falls into the else branches, so invoke treats its argument as an Activity and
     * repaints the card selection.
     */
    constructor(binding: SubscriptionBinding, fragment: SubscriptionFragment2) : this(fragment, binding, 3)

    /**
     * The argument's runtime type must match the mode; for example, a SkuDetail passed in an
     * Activity mode throws ClassCastException at the cast.
     */
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> bindActivity(p1 as Activity)
            1 -> onSkuDetailLoaded(p1 as SkuDetail?)
            2 -> onSkuDetailLoaded(p1 as SkuDetail?)
            else -> bindActivity(p1 as Activity)
        }
    }

    fun bindActivity(activity: Activity) {
        when (mode) {
            0 -> {
                val onBackPressedDispatcher = (activity as FragmentActivity).onBackPressedDispatcher
                // Because the callback is tied to the view lifecycle owner, it is removed when the
                // fragment's view is destroyed.
                onBackPressedDispatcher.addCallback(
                    fragment.viewLifecycleOwner,
                    true,
                    SubscriptionLambda(fragment, 0)
                )

                binding.monthlyPlanCard.setOnClickListener(SubscriptionClickListener(fragment, binding, 0))
                binding.yearlyPlanCard.setOnClickListener(SubscriptionClickListener(fragment, binding, 1))
                binding.continueButton.setOnClickListener(PurchaseClickListener(activity, fragment))
            }
            else -> {
                // The cards mirror each other: when isPurchaseFlowActive is true, the monthly card
                // and radio show as selected and the yearly ones as unselected, and the reverse
                // when it is false.
                binding.monthlyPlanCard.background =
                    ContextCompat.getDrawable(
                        activity, if (fragment.isPurchaseFlowActive) {
                            R.drawable.selected_shape
                        } else R.drawable.unselected_shape
                    )
                binding.monthlyRadio.setImageResource(if (fragment.isPurchaseFlowActive) R.drawable.selected_radio else R.drawable.unselected_radio)
                binding.yearlyPlanCard.background = ContextCompat.getDrawable(
                    activity,
                    if (fragment.isPurchaseFlowActive) {
                        R.drawable.unselected_shape
                    } else R.drawable.selected_shape
                )
                binding.yearlyRadio.setImageResource(if (fragment.isPurchaseFlowActive) R.drawable.unselected_radio else R.drawable.selected_radio)
            }
        }
    }

    fun onSkuDetailLoaded(subscription: SkuDetail?) {
        when (mode) {
            1 -> {
                t0("SubscriptionScreen onViewBindingCreated: getDetailSubscriptionBySku basicSubscription ${Gson().toJson(subscription)}")
                // A null SkuDetail is only logged, and the yearly views stay as they are.
                if (subscription != null) {
                    // Offers are fetched on the IO dispatcher inside the fragment's
                    // lifecycleScope, so the work is cancelled when that lifecycle ends.
                    fragment.lifecycleScope.launch(Dispatchers.IO) {
                        val offerList = fragment.billingViewModel.fetchOffers(fragment.yearlyPlan)
                        val detailExtract = BillingProcessorViewModel.buildDetail(subscription, offerList)
                        t0("SubscriptionScreen onViewBindingCreated: getDetailSubscriptionBySku detailExtract ${Gson().toJson(detailExtract)}")
                        // This Main child coroutine lets bindYearlyRecord touch views, and it is
                        // cancelled together with its IO parent.
                        launch(Dispatchers.Main) {
                            bindYearlyRecord(fragment, binding, detailExtract)
                        }
                    }
                }
            }
            else -> {
                t0("SubscriptionScreen onViewBindingCreated: getDetailSubscriptionBySku basicSubscription ${Gson().toJson(subscription)}")
                if (subscription != null) {
                    fragment.lifecycleScope.launch(Dispatchers.IO) {
                        SubscriptionDetailLoader(this, fragment, subscription, binding).load()
                    }
                }
            }
        }
    }
}

/**
 * Must run on the main thread because it writes to views. It sets detail's amount and
 * formatedAmount before reading them for display.
 */
fun bindYearlyRecord(
    fragment: SubscriptionFragment2,
    binding: SubscriptionBinding,
    detail: InAppCompleteRequiredDetail
) {
    fragment.yearlyPurchaseDetail = detail
    // Only isOfferAvailable affects the choice. With an offer, amount becomes offerAmount and the
    // offer's formatted string is used; otherwise actualAmount is used, whatever the free-trial
    // flag says.
    val formattedAmount = if (!detail.isOfferAvailable && !detail.isFreeTrailAvailable) {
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
    detail.formatedAmount = formattedAmount

    // With a free trial and a readableDuration of 7, the title is the yearly string, " - ", 7 and
    // the days_free string. A duration of 0 leaves just the yearly string, and no trial uses
    // yearly_value.
    val title = if (detail.isFreeTrailAvailable) {
        if (detail.readableDuration != 0) {
            fragment.getString(R.string.yearly) + " - " + detail.readableDuration + fragment.getString(R.string.days_free)
        } else {
            fragment.getString(R.string.yearly)
        }
    } else {
        fragment.getString(R.string.yearly_value)
    }
    t0("SubscriptionScreen onViewBindingCreated: setYearlyRecord Price:$title and offerAmount:${detail.offerFormatedAmount}")
    String.format(Locale.ENGLISH, "%.2f", detail.amount / 7)

    // For example, currency USD with an offer of 30.0 gives "USD 30.0/" plus the yearly string;
    // without an offer, amount, which was set to actualAmount above, is shown instead.
    val offerAmount = if (detail.isOfferAvailable) {
        "${detail.currency} ${detail.offerAmount}/${fragment.getString(R.string.yearly)} "
    } else {
        "${detail.currency} ${detail.amount}/${fragment.getString(R.string.yearly)} "
    }
    val actualAmount = if (detail.isOfferAvailable) {
        "${detail.currency} ${detail.actualAmount} /${fragment.getString(R.string.yearly)} "
    } else {
        ""
    }
    t0("SubscriptionScreen offerAmount: $offerAmount   actualAmount $actualAmount")

    binding.yearlyTitleText.text = title
    binding.yearlyPriceText.text = offerAmount
    binding.yearlyPriceText.visibility = View.VISIBLE
    binding.yearlyActualPriceText.text = actualAmount
    binding.yearlyActualPriceText.visibility = View.VISIBLE
    binding.yearlyLoadingView.visibility = View.GONE

    if (detail.isOfferAvailable && fragment.yearlyPurchaseDetail != null) {
        val regularAmount = detail.actualAmount
        // For example, actualAmount 40.0 and offerAmount 30.0 give (10.0 / 40.0) * 100 = 25.0,
        // shown as "25% OFF". An actualAmount of 0 makes the result non-finite, and roundToInt
        // throws when it is NaN.
        val percentageDifference = (regularAmount - detail.offerAmount) / regularAmount * 100
        t0("SubscriptionScreen onViewBindingCreated: enablePercentageYear percentageDifference:$percentageDifference")
        binding.yearlyDiscountText.text = "${percentageDifference.roundToInt()}% OFF"
        binding.yearlyDiscountText.visibility = View.VISIBLE
    }
}
