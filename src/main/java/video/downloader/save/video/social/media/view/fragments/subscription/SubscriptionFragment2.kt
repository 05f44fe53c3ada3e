/*
 * Shows the premium plan screen, with a monthly and a yearly package, a page slider with dot
 * indicators and a close button. onCreateView inflates the layout, checks that each required child
 * exists, and wraps the ones it keeps in a SubscriptionBinding. onViewCreated then wires the plan
 * toggles, the close button and the slider dots. Leaving the screen takes one of three routes,
 * chosen by navigateBackOnClose and isLanguageSelected: back up the stack, on to language
 * selection, or on to the dashboard. binding exists only between onCreateView and onDestroyView;
 * onDestroyView nulls it and empties the main-thread handler's queue.
 */
package video.downloader.save.video.social.media.view.fragments.subscription

import ads.common.FacebookUtils
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import com.fast.billingclient.billing.BillingProcessorViewModel
import com.fast.billingclient.billing.model.InAppCompleteRequiredDetail
import com.google.android.material.tabs.TabLayout
import ads.common.AppConstants
import app.binding.SubscriptionBinding
import app.common.AppPreferences
import app.subscription.SubscriptionLambda
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.utils.ads.AppOpenManager

class SubscriptionFragment2 : Fragment() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * When true, leaving pops back to the previous screen; when false, isLanguageSelected picks
     * the forward destination instead.
     */
    var navigateBackOnClose: Boolean = false
    var monthlyPurchaseDetail: InAppCompleteRequiredDetail? = null
    var yearlyPurchaseDetail: InAppCompleteRequiredDetail? = null
    var isPurchaseFlowActive: Boolean = false
    var isLanguageSelected: Boolean = false
    /**
     * Null before onCreateView and after onDestroyView. Code here reads it with ?., so a callback
     * that arrives after the view is gone does nothing.
     */
    var binding: SubscriptionBinding? = null
    private val cachedViews = LinkedHashMap<Int, View>()
    val billingViewModel: BillingProcessorViewModel by viewModel()
    private val preferences: AppPreferences by inject()
    /**
     * Resolved with requireContext on first read and then cached, so the first read must happen
     * while the fragment is attached; an earlier read throws IllegalStateException.
     */
    val monthlyPlan by lazy { requireContext().getString(R.string.monthly_package) }
    val yearlyPlan by lazy { requireContext().getString(R.string.yearly_package) }
    val tinyDb: TinyDB by inject()
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Handles the close button: it marks the subscription as skipped in preferences, then leaves
     * by the same three routes as onBillingFinished.
     */
    private fun handleBackPress() {
        preferences.saveBoolean(AppConstants.subScriptionIsSkippedKey, true)
        // Set before the try block, so it stays set even when the navigation below throws and the
        // user remains on this screen.
        AppOpenManager.isAppOpenAdShowing = true
        try {
            FacebookUtils.runIfFragmentActive(this) {
                changeStatusBarColor()
            }
            // The route is checked in this order, so navigateBackOnClose wins over
            // isLanguageSelected. For example, with navigateBackOnClose false and
            // isLanguageSelected false, the user goes to language selection. Only this branch sets
            // isBackFromSubscription; onBillingFinished never sets it.
            if (navigateBackOnClose) {
                AppConstants.isBackFromSubscription = true
                findNavController().popBackStack()
            } else if (!isLanguageSelected) {
                findNavController().navigate(R.id.action_subscriptionFragment_to_selectLanguage, null)
            } else {
                findNavController().navigate(R.id.action_subscriptionFragment_to_dashboard_fragment, null)
            }
        } catch (e: Exception) {
            // Navigation failures are ignored
        }
    }

    /**
     * The store reported the plan bought or already owned: the screen is left the way the close
     * button leaves it, without marking it skipped.
     */
    fun onBillingFinished() {
        try {
            if (navigateBackOnClose) {
                findNavController().popBackStack()
            } else if (!isLanguageSelected) {
                findNavController().navigate(R.id.action_subscriptionFragment_to_selectLanguage, null)
            } else {
                findNavController().navigate(R.id.action_subscriptionFragment_to_dashboard_fragment, null)
            }
        } catch (e: Exception) {
            // Navigation failures are ignored
        }
    }

    /** The status bar takes the colour of the subscription screen's top. */
    fun changeStatusBarColor() {
        activity?.window?.statusBarColor = ContextCompat.getColor(requireContext(), R.color.subscription_status_bar)
    }

    /**
     * Styles one slider dot: the selected dot is made wider and given the selected drawable, and
     * every dot keeps the same height.
     */
    fun updateIndicator(dot: View, isSelected: Boolean) {
        with(dot) {
            // Inside apply the receiver is the LayoutParams, so width and height change the
            // params, while setBackgroundResource resolves to the dot view from the outer with.
            // Assigning layoutParams back makes the view lay itself out again at the new size:
            // 16sdp by 5sdp when selected, 5sdp by 5sdp otherwise.
            layoutParams = layoutParams.apply {
                if (isSelected) {
                    setBackgroundResource(R.drawable.indicator_selected)
                    width = this@SubscriptionFragment2.resources.getDimensionPixelSize(R.dimen._16sdp)
                } else {
                    setBackgroundResource(R.drawable.indicator_unselected)
                    width = this@SubscriptionFragment2.resources.getDimensionPixelSize(R.dimen._5sdp)
                }
                height = this@SubscriptionFragment2.resources.getDimensionPixelSize(R.dimen._5sdp)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_subscription_layout2, container, false)
        // Each step below updates this before its lookup, so after a break it holds the ID of the
        // view that was not found.
        var missingId = R.id.border_line

        // Resolves every required child view and stops at the first one that is missing
        do {
            // do/while(false) runs once. A null lookup breaks to the throw after the loop, and a
            // view of the wrong type makes its as-cast throw ClassCastException instead.
            val borderLine = ViewBindings.findChildViewById<View>(view, R.id.border_line) ?: break
            missingId = R.id.bottomView
            val bottomView = ViewBindings.findChildViewById<View>(view, R.id.bottomView) ?: break
            missingId = R.id.cancelAnytime
            // Looked up only to check that it exists and has the expected type; it is not passed
            // to the binding.
            ViewBindings.findChildViewById<View>(view, R.id.cancelAnytime) as TextView? ?: break
            missingId = R.id.cardConstraintLayout
            ViewBindings.findChildViewById<View>(view, R.id.cardConstraintLayout) as ConstraintLayout? ?: break
            missingId = R.id.closePremium
            val closePremium = ViewBindings.findChildViewById<View>(view, R.id.closePremium) as ImageView? ?: break
            missingId = R.id.continueButtonID
            val continueButtonID = ViewBindings.findChildViewById<View>(view, R.id.continueButtonID) as TextView? ?: break
            missingId = R.id.crownImageView
            ViewBindings.findChildViewById<View>(view, R.id.crownImageView) as ImageView? ?: break
            missingId = R.id.goPremium
            ViewBindings.findChildViewById<View>(view, R.id.goPremium) as TextView? ?: break
            missingId = R.id.guideline2
            ViewBindings.findChildViewById<View>(view, R.id.guideline2) as Guideline? ?: break
            missingId = R.id.imgMonthRadio
            val imgMonthRadio = ViewBindings.findChildViewById<View>(view, R.id.imgMonthRadio) as ImageView? ?: break
            missingId = R.id.imgYearRadio
            val imgYearRadio = ViewBindings.findChildViewById<View>(view, R.id.imgYearRadio) as ImageView? ?: break
            missingId = R.id.lblSubscriptionMonthDetail
            val lblSubscriptionMonthDetail =
                ViewBindings.findChildViewById<View>(view, R.id.lblSubscriptionMonthDetail) as TextView? ?: break
            missingId = R.id.lblSubscriptionMonthTitle
            val lblSubscriptionMonthTitle =
                ViewBindings.findChildViewById<View>(view, R.id.lblSubscriptionMonthTitle) as TextView? ?: break
            missingId = R.id.lblSubscriptionTitle
            val lblSubscriptionTitle = ViewBindings.findChildViewById<View>(view, R.id.lblSubscriptionTitle) as TextView? ?: break
            missingId = R.id.lblYearActualPrice
            val lblYearActualPrice = ViewBindings.findChildViewById<View>(view, R.id.lblYearActualPrice) as TextView? ?: break
            missingId = R.id.lblYearOfferPrice
            val lblYearOfferPrice = ViewBindings.findChildViewById<View>(view, R.id.lblYearOfferPrice) as TextView? ?: break
            missingId = R.id.llDetails
            ViewBindings.findChildViewById<View>(view, R.id.llDetails) as LinearLayout? ?: break
            // The root is cast, not looked up. A layout whose root is not a ConstraintLayout
            // throws ClassCastException here rather than the missing-view error.
            val rootView = view as ConstraintLayout
            missingId = R.id.monthlyLoader
            val monthlyLoader = ViewBindings.findChildViewById<View>(view, R.id.monthlyLoader) as ProgressBar? ?: break
            missingId = R.id.offersContainer
            ViewBindings.findChildViewById<View>(view, R.id.offersContainer) as TextView? ?: break
            missingId = R.id.packageMonthly
            val packageMonthly = ViewBindings.findChildViewById<View>(view, R.id.packageMonthly) as ConstraintLayout? ?: break
            missingId = R.id.packageYearly
            val packageYearly = ViewBindings.findChildViewById<View>(view, R.id.packageYearly) as ConstraintLayout? ?: break
            missingId = R.id.planTv
            ViewBindings.findChildViewById<View>(view, R.id.planTv) as TextView? ?: break
            missingId = R.id.popularTag
            val popularTag = ViewBindings.findChildViewById<View>(view, R.id.popularTag) as TextView? ?: break
            missingId = R.id.privacyPolicyTextView
            val privacyPolicyTextView = ViewBindings.findChildViewById<View>(view, R.id.privacyPolicyTextView) as TextView? ?: break
            missingId = R.id.subscriptionTextId
            val subscriptionTextId = ViewBindings.findChildViewById<View>(view, R.id.subscriptionTextId) as TextView? ?: break
            missingId = R.id.tabLayout
            val tabLayout = ViewBindings.findChildViewById<View>(view, R.id.tabLayout) as TabLayout? ?: break
            missingId = R.id.termsTextView
            val termsTextView = ViewBindings.findChildViewById<View>(view, R.id.termsTextView) as TextView? ?: break
            missingId = R.id.topView
            val topView = ViewBindings.findChildViewById<View>(view, R.id.topView) ?: break
            missingId = R.id.unlimitedText
            ViewBindings.findChildViewById<View>(view, R.id.unlimitedText) as TextView? ?: break
            missingId = R.id.view
            val separatorView = ViewBindings.findChildViewById<View>(view, R.id.view) ?: break
            missingId = R.id.view2
            val separatorView2 = ViewBindings.findChildViewById<View>(view, R.id.view2) ?: break
            missingId = R.id.viewPager
            val viewPager = ViewBindings.findChildViewById<View>(view, R.id.viewPager) as ViewPager2? ?: break
            missingId = R.id.yearlyLoader
            val yearlyLoader = ViewBindings.findChildViewById<View>(view, R.id.yearlyLoader) as ProgressBar? ?: break

            // Arguments are positional, so their order must match the constructor's parameter
            // order. Two views of the same type, such as two TextViews, could be exchanged without
            // a compile error.
            binding = SubscriptionBinding(
                rootView,
                borderLine,
                bottomView,
                closePremium,
                continueButtonID,
                imgMonthRadio,
                imgYearRadio,
                lblSubscriptionMonthDetail,
                lblSubscriptionMonthTitle,
                lblSubscriptionTitle,
                lblYearActualPrice,
                lblYearOfferPrice,
                monthlyLoader,
                packageMonthly,
                packageYearly,
                popularTag,
                privacyPolicyTextView,
                subscriptionTextId,
                tabLayout,
                termsTextView,
                topView,
                separatorView,
                separatorView2,
                viewPager,
                yearlyLoader
            )
            return rootView
        } while (false)

        // Example: if tabLayout is absent, missingId is R.id.tabLayout, and the message carries
        // that ID's full resource name.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Anything still queued on mainHandler is dropped here, so it cannot run after binding has
        // been set to null.
        mainHandler.removeCallbacksAndMessages(null) // Clean up all callbacks
        // The fragment object can outlive its view, so keeping the binding would hold the old view
        // tree in memory.
        binding = null
        cachedViews.clear()
    }

    override fun onResume() {
        super.onResume()
        // Repeated on every resume, not only on creation, so the flag and the status bar colour
        // are set again whenever the screen comes back to the foreground.
        AppOpenManager.isAppOpenAdShowing = true
        FacebookUtils.runIfFragmentActive(this) {
            changeStatusBarColor()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FacebookUtils.runIfFragmentActive(this) {
            binding?.apply {
                // The close button takes the skip route through handleBackPress, which saves the
                // skipped flag.
                closePremium.setOnClickListener {
                    handleBackPress()
                }

                // The two packages act as a pair of radio buttons. Each click sets isSelected on
                // its own card and isEnabled on its own radio image, and clears both on the other
                // card, so exactly one plan looks chosen after any click.
                packageMonthly.setOnClickListener {
                    packageMonthly.isSelected = true
                    imgMonthRadio.isEnabled = true
                    packageYearly.isSelected = false
                    imgYearRadio.isEnabled = false
                }

                packageYearly.setOnClickListener {
                    packageYearly.isSelected = true
                    imgMonthRadio.isEnabled = false
                    packageMonthly.isSelected = false
                    imgYearRadio.isEnabled = true
                }

                // Keeps the tab dots in step with the pager: on each page change, every tab's dot
                // is restyled, and only the dot at the new position gets the selected look.
                viewPager.registerOnPageChangeCallback(object :
                    ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        for (i in 0 until tabLayout.tabCount) {
                            updateIndicator(
                                tabLayout.getTabAt(i)?.customView?.findViewById(R.id.dotIndicator)
                                    ?: return,
                                i == position
                            )
                        }
                    }
                })
            }
        }
        // The rest of the screen: slider, plans and their prices, links, Continue and back press
        FacebookUtils.runIfFragmentActive(this, SubscriptionLambda(this, 1))
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
