/*
 * Holds the subscription screen's views as constructor properties, built once by the fragment's
 * onCreateView. It adds read-only aliases that return those same view objects under the names the
 * screen's helpers use, so a view read through either name is one object and carries no extra
 * state.
 */
package app.binding

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

/**
 * The views of fragment_subscription_layout2, bound by SubscriptionFragment2.onCreateView. The
 * screen's helpers also name some of them by what they show (the second names below).
 */
class SubscriptionBinding(
    val root: ConstraintLayout,
    val borderLine: View,
    val bottomView: View,
    val closePremium: ImageView,
    val continueButtonID: TextView,
    val imgMonthRadio: ImageView,
    val imgYearRadio: ImageView,
    val lblSubscriptionMonthDetail: TextView,
    val lblSubscriptionMonthTitle: TextView,
    val lblSubscriptionTitle: TextView,
    val lblYearActualPrice: TextView,
    val lblYearOfferPrice: TextView,
    val monthlyLoader: ProgressBar,
    val packageMonthly: ConstraintLayout,
    val packageYearly: ConstraintLayout,
    val popularTag: TextView,
    val privacyPolicyTextView: TextView,
    val subscriptionTextId: TextView,
    val tabLayout: TabLayout,
    val termsTextView: TextView,
    val topView: View,
    val view: View,
    val view2: View,
    val viewPager: ViewPager2,
    val yearlyLoader: ProgressBar
) {
    /**
     * Each alias is a getter with no backing field, so it always reads the constructor property;
     * swapping a view means changing only the primary property.
     */
    val monthlyPlanCard get() = packageMonthly
    val yearlyPlanCard get() = packageYearly
    val continueButton get() = continueButtonID
    val monthlyRadio get() = imgMonthRadio
    val yearlyRadio get() = imgYearRadio
    val tvMoveToMonthlyPlan get() = lblSubscriptionMonthTitle
    val tvMoveToMonthlyPlanPrice get() = lblSubscriptionMonthDetail
    val tvMoveToMonthlyPlanDuration get() = monthlyLoader
    /**
     * The yearly aliases map to the title, offer price, actual (pre-offer) price, loader and
     * popular tag views.
     */
    val yearlyTitleText get() = lblSubscriptionTitle
    val yearlyPriceText get() = lblYearOfferPrice
    val yearlyActualPriceText get() = lblYearActualPrice
    val yearlyLoadingView get() = yearlyLoader
    val yearlyDiscountText get() = popularTag
    /**
     * The first link is the privacy policy text and the second is the terms text, in that order.
     */
    val firstLinkButton get() = privacyPolicyTextView
    val secondLinkButton get() = termsTextView
    val detailsButton get() = subscriptionTextId
}
