package app.subscription

import android.app.Activity
import androidx.activity.OnBackPressedCallback
import app.ads.callbacks.ActivityActions
import com.fast.billingclient.billing.BillingProcessorViewModel
import com.google.android.material.tabs.TabLayoutMediator
import ads.common.AppConstants
import ads.common.FacebookUtils
import app.download.work.ObserverWrapper
import app.ads.callbacks2.CallbackRouter
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.utils.ads.AppOpenManager
import video.downloader.save.video.social.media.view.fragments.subscription.SubscriptionFragment2

/**
 * Kind 0 handles back press and expects an OnBackPressedCallback. Any other kind sets up the
 * screen and expects an Activity.
 */
class SubscriptionLambda(
    val fragment: SubscriptionFragment2,
    val kind: Int
) : Function1<Any?, Unit> {

    override fun invoke(obj: Any?) {
        when (kind) {
            0 -> {
                // The cast throws if kind 0 is given anything other than an OnBackPressedCallback.
                val callback = obj as OnBackPressedCallback
                // Any exception here is swallowed, so a failed navigation leaves the user on this
                // screen.
                try {
                    FacebookUtils.runIfFragmentActive(
                        fragment,
                        ActivityActions.CLEAR_GLIDE_B
                    )
                    AppOpenManager.isAppOpenAdShowing = false
                    // Premium users take their own navigation call, and appOpenLoading is set
                    // before it. Users without a stored language selection go to language
                    // selection. Everyone else goes to the dashboard.
                    if (fragment.isPremiumUser) {
                        AppConstants.appOpenLoading = true
                        com.bumptech.glide.e_2.r(fragment).g()
                    } else if (!fragment.isLanguageSelected) {
                        com.bumptech.glide.e_2.r(fragment)
                            .e(R.id.action_subscriptionFragment_to_selectLanguage, null)
                    } else {
                        com.bumptech.glide.e_2.r(fragment)
                            .e(R.id.action_subscriptionFragment_to_dashboard_fragment, null)
                    }
                } catch (ignored: Exception) {
                }
            }
            else -> {
                val activity = obj as Activity
                val binding = fragment.binding
                // Nothing is set up if the view binding is null.
                if (binding != null) {
                    // This is refreshed from storage, so the back branch routes on the stored
                    // flag.
                    fragment.isLanguageSelected =
                        fragment.tinyDb.getBoolean("lang_select_screen_shown")
                    val images = listOf(
                        R.drawable.image1,
                        R.drawable.image2,
                        R.drawable.image3,
                        R.drawable.image4
                    )
                    binding.viewPager.adapter = SliderAdapter(images)
                    TabLayoutMediator(
                        binding.tabLayout,
                        binding.viewPager,
                        CallbackRouter(16, fragment, activity)
                    ).attach()
                    binding.viewPager.registerOnPageChangeCallback(
                        androidx.viewpager2.adapter.c_2(
                            fragment,
                            3
                        )
                    )
                    val binding2 = fragment.binding
                    if (binding2 != null) {
                        val handler = fragment.mainHandler
                        val runnableDelayed = androidx.appcompat.widget.j_2(
                            binding2,
                            fragment,
                            24
                        )
                        // This runs once after 3000 ms, and it is scheduled only if the binding is
                        // still non-null.
                        handler.postDelayed(
                            runnableDelayed,
                            3000
                        )
                    }
                    // The two link buttons differ only by kind, 0 and 1.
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
                    // The fragment-first constructor gives kind 1, so this button shows the
                    // subscription sheet.
                    binding.detailsButton.setOnClickListener(
                        PurchaseClickListener(
                            fragment,
                            activity
                        )
                    )
                    val arguments = fragment.arguments
                    if (arguments != null) {
                        // This is overwritten only when arguments exist. A missing FROM_DASHBOARD
                        // key reads as false.
                        fragment.isPremiumUser = arguments.getBoolean("FROM_DASHBOARD")
                    }
                    // The value is read but not used
                    fragment.arguments?.getBoolean("IS_FROM_SPLASH")

                    // The plan observers below use viewLifecycleOwner, so they stop with the view.
                    // Monthly uses binder kind 2 and yearly uses kind 1.
                    androidx.work.x_2.G(
                        b8.z_2.e0(fragment),
                        null,
                        0,
                        SubscriptionStateCollector(fragment, null),
                        3
                    )
                    (fragment.billingViewModel.value as BillingProcessorViewModel)
                        .e(fragment.monthlyPlan.value as String)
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
                    (fragment.billingViewModel.value as BillingProcessorViewModel)
                        .e(fragment.yearlyPlan.value as String)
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
                    // The binding is read again rather than reusing the local one, so nothing runs
                    // if it has since become null.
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
