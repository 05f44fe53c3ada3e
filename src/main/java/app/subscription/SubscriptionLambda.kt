/*
 * Serves as a one-argument callback for the subscription fragment, with two jobs selected by kind.
 * Kind 0 closes the screen: it runs ActivityActions.CLEAR_GLIDE_B if the fragment is active,
 * resets the app-open ad flag and navigates away. Any other kind takes the Activity and wires up
 * the view. That covers the image slider with dot tabs and a delayed advance, the link and details
 * buttons, navigation flags from arguments, billing-state collection and the monthly and yearly
 * plan observers. The setup branch must run first, because it stores isLanguageSelected and
 * navigateBackOnClose, which the close branch reads to choose a destination.
 */
package app.subscription

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.ads.callbacks.ActivityActions
import com.google.android.material.tabs.TabLayoutMediator
import ads.common.AppConstants
import ads.common.FacebookUtils
import app.download.work.ObserverWrapper
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.utils.ads.AppOpenManager
import video.downloader.save.video.social.media.view.fragments.subscription.SubscriptionFragment2

class SubscriptionLambda(
    val fragment: SubscriptionFragment2,
    val kind: Int
) : Function1<Any?, Unit> {

    override fun invoke(obj: Any?) {
        when (kind) {
            0 -> {
                // The cast throws if kind 0 receives anything other than an OnBackPressedCallback;
                // it sits outside the try, so that failure is not caught.
                val callback = obj as OnBackPressedCallback
                // Any exception from the fragment action or navigation is caught and dropped, so
                // the close does nothing instead of crashing. Examples are a missing nav
                // controller or an action not valid from the current destination.
                try {
                    FacebookUtils.runIfFragmentActive(
                        fragment,
                        ActivityActions.CLEAR_GLIDE_B
                    )
                    // Reset before the navigation calls, so it is cleared even when navigation
                    // then fails.
                    AppOpenManager.isAppOpenAdShowing = false
                    // Opened from the dashboard, the screen pops back to it, and appOpenLoading is
                    // set before that. Users without a stored language selection go to language
                    // selection. Everyone else goes to the dashboard.
                    if (fragment.navigateBackOnClose) {
                        AppConstants.appOpenLoading = true
                        fragment.findNavController().popBackStack()
                    } else if (!fragment.isLanguageSelected) {
                        fragment.findNavController()
                            .navigate(R.id.action_subscriptionFragment_to_selectLanguage, null)
                    } else {
                        fragment.findNavController()
                            .navigate(R.id.action_subscriptionFragment_to_dashboard_fragment, null)
                    }
                } catch (ignored: Exception) {
                }
            }
            else -> {
                val activity = obj as Activity
                val binding = fragment.binding
                // With no view binding the whole setup is skipped, including the billing collector
                // and plan observers.
                if (binding != null) {
                    // Stored here for the close branch; false sends the user to language selection
                    // on close.
                    fragment.isLanguageSelected =
                        fragment.tinyDb.getBoolean("lang_select_screen_shown")
                    val images = listOf(
                        R.drawable.image1,
                        R.drawable.image2,
                        R.drawable.image3,
                        R.drawable.image4
                    )
                    binding.viewPager.adapter = SliderAdapter(images)
                    // Each tab is a dot; the first page's dot starts selected. The page callback
                    // that moves the selection is the one registered in onViewCreated.
                    TabLayoutMediator(
                        binding.tabLayout,
                        binding.viewPager
                    ) { tab, i ->
                        val dotView = LayoutInflater.from(activity).inflate(R.layout.tab_indicator, null as ViewGroup?)
                        // The dot is inflated with a null parent, so its root's XML layout params
                        // are not applied before the tab takes it as customView.
                        fragment.updateIndicator(dotView.findViewById<View>(R.id.dotIndicator), i == 0)
                        tab.customView = dotView
                    }.attach()
                    val binding2 = fragment.binding
                    if (binding2 != null) {
                        val handler = fragment.mainHandler
                        val runnableDelayed = SliderAutoScroll(
                            binding2,
                            fragment
                        )
                        // The first advance comes after 3000 ms; it is scheduled only if the
                        // binding is still non-null.
                        handler.postDelayed(
                            runnableDelayed,
                            3000
                        )
                    }
                    // Kinds 0 and 1 give the two link buttons separate LinkClickListener
                    // behaviors.
                    binding.firstLinkButton.setOnClickListener(
                        LinkClickListener(
                            activity,
                            0
                        )
                    )
                    binding.secondLinkButton.setOnClickListener(
                        LinkClickListener(
                            activity,
                            1
                        )
                    )
                    // The fragment-first constructor gives PurchaseClickListener kind 1, so this
                    // button opens the plan description sheet rather than starting a purchase.
                    binding.detailsButton.setOnClickListener(
                        PurchaseClickListener(
                            fragment,
                            activity
                        )
                    )
                    val arguments = fragment.arguments
                    // Without arguments, navigateBackOnClose keeps whatever value it already had;
                    // with arguments, a missing FROM_DASHBOARD key reads as false.
                    if (arguments != null) {
                        fragment.navigateBackOnClose = arguments.getBoolean("FROM_DASHBOARD")
                    }
                    // The value is read but not used
                    fragment.arguments?.getBoolean("IS_FROM_SPLASH")

                    // The plan observers below use viewLifecycleOwner, so they stop with the view.
                    // Monthly uses binder kind 2 and yearly uses kind 1.
                    // The store's answers to a purchase (bought, already owned, error) reach the
                    // screen through the billing state.
                    fragment.lifecycleScope.launch {
                        // The collector is tied to the fragment's lifecycleScope rather than
                        // viewLifecycleOwner, so it is cancelled only when the fragment is
                        // destroyed. Every emitted state goes to handleBillingResponse.
                        fragment.billingViewModel.billingRepository.billingManager._billingState.collect {
                            handleBillingResponse(fragment, it)
                        }
                    }
                    fragment.billingViewModel
                        .observeDetail(fragment.monthlyPlan)
                        .observe(
                            fragment.viewLifecycleOwner,
                            ObserverWrapper(
                                12,
                                SubscriptionActivityBinder(
                                    fragment,
                                    binding,
                                    2
                                )
                            )
                        )
                    fragment.billingViewModel
                        .observeDetail(fragment.yearlyPlan)
                        .observe(
                            fragment.viewLifecycleOwner,
                            ObserverWrapper(
                                12,
                                SubscriptionActivityBinder(
                                    fragment,
                                    binding,
                                    1
                                )
                            )
                        )
                    // Re-reads the binding, so the initial binder kind 0 run is skipped if it
                    // became null meanwhile; it also runs only while the fragment is active.
                    fragment.binding?.let {
                        FacebookUtils.runIfFragmentActive(
                            fragment,
                            SubscriptionActivityBinder(
                                fragment,
                                it,
                                0
                            )
                        )
                    }
                }
            }
        }
    }

}
