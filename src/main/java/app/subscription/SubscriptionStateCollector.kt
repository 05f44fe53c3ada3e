/*
 * Keeps the subscription screen's monthly and yearly plan cards in step with the user's purchase
 * state. collect reads the purchase-info flow from the fragment's billing view model, bound to the
 * fragment's lifecycle, and handles each emitted state with collectLatest. Each state picks one of
 * five card styles from four flags. The monthly flags are checked before the yearly ones, and each
 * style sets tints, text colors and frame drawables on the fragment's binding. After styling, any
 * state with isVipActive set navigates to the download screen, even when the binding is null and
 * no view was changed.
 */
package app.subscription

import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.fragments.subscription.SubscriptionFragment2

/**
 * Holds only the fragment, and every view, context and view-model lookup goes through it. The
 * collector therefore works only while that fragment is attached, since requireContext() throws
 * when it is not.
 */
class SubscriptionStateCollector(private val fragment: SubscriptionFragment2) {
    /**
     * Suspends for as long as collection runs. It returns only when the flow completes or the
     * calling coroutine is cancelled, so callers must launch it in a coroutine of its own.
     */
    suspend fun collect(scope: CoroutineScope) {
        // Inside with(fragment), binding and requireContext() resolve to the fragment's own
        // members.
        with(fragment) {
            // With Lifecycle.State.CREATED, flowWithLifecycle collects upstream from creation
            // until the lifecycle is destroyed. Collection therefore also continues while the
            // fragment is stopped or its views are not shown.
            SubscriptionFragment2.getBillingViewModel(fragment).billingRepository.billingDataSource.purchaseInfoFlow
                .flowWithLifecycle(fragment.lifecycle, Lifecycle.State.CREATED)
                .collectLatest {

                    // Each state is the latest purchase-info value. The styling reads
                    // isMonthlySubsActive, isQuitMonthlySubscribed, isYearlySubsActive and
                    // isQuitYearlySubscribed; isVipActive is read at the end.
                    state ->

                binding?.apply {

                    // Monthly is checked first. When isMonthlySubsActive is true, the yearly flags
                    // are never read, so a state with both monthly and yearly active is drawn in a
                    // monthly style.
                    when (state.isMonthlySubsActive) {
                        true -> {
                            // With a monthly plan active, isQuitMonthlySubscribed chooses between
                            // two monthly styles. They differ mainly in how the yearly card looks.
                            when (state.isQuitMonthlySubscribed) {
                                true -> {

                                    // Quit-monthly style: both cards get their selected tints and
                                    // selected dash frames. tvMonthlyTitle and
                                    // tvSubscribedYearlyText are each colored twice, and the later
                                    // call, light green, is what stays, while tvYearlyTitle ends
                                    // gray. Neither check icon nor the yearly label's text is
                                    // touched here, so they keep what an earlier state set.
                                    binding?.apply {
                                        // Monthly Subscription Card
                                        clMonthly.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.monthly_selected_bg))
                                        tvMonthlyTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_text_color))
                                        flMonthlyCheck.background = ContextCompat.getDrawable(requireContext(), R.drawable.selected_monthly_dash)
                                        tvMonthlyTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.light_green_text_color))

                                        // Yearly Subscription Card
                                        clYearly.backgroundTintList = ColorStateList.valueOf(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.yearly_selected_bg
                                            )
                                        )
                                        tvYearlyTitle.setTextColor(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.gray_text_color
                                            )
                                        )
                                        tvSubscribedYearlyText.setTextColor(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.gray_text_color
                                            )
                                        )
                                        flYearlyCheck.background = ContextCompat.getDrawable(
                                            requireContext(),
                                            R.drawable.yearly_selected_dash
                                        )
                                        tvSubscribedYearlyText.setTextColor(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.light_green_text_color
                                            )
                                        )
                                    }

                                }

                                else -> {
                                    // Active monthly plan not quit: the monthly card is selected
                                    // with a light green title and the selected monthly dash. The
                                    // yearly card is unselected, with white labels and the plain
                                    // frame, and both check icons are hidden.
                                    binding?.apply {
                                        // Monthly Subscription Card
                                        clMonthly.backgroundTintList = ColorStateList.valueOf(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.monthly_selected_bg
                                            )
                                        )
                                        clYearly.backgroundTintList = ColorStateList.valueOf(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.yearly_unselected_bg
                                            )
                                        )

                                        // Only this branch writes a literal here. The two yearly
                                        // branches set R.string.subscribed, and the quit-monthly
                                        // and no-plan branches leave the text as the previous
                                        // state left it.
                                        tvSubscribedYearlyText.text = "Subscribe Yearly"

                                        tvYearlyTitle.setTextColor(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.white
                                            )
                                        )
                                        tvSubscribedYearlyText.setTextColor(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.white
                                            )
                                        )

                                        // The yearly frame uses normal_monthly_dash, the same
                                        // drawable the no-plan branch puts on both frames.
                                        flYearlyCheck.background = ContextCompat.getDrawable(
                                            requireContext(),
                                            R.drawable.normal_monthly_dash
                                        )

                                        // Yearly Subscription Card
                                        ivYearlyCheck.visibility = View.GONE
                                        // Both check icons are hidden here and in the no-plan
                                        // branch. Nothing in this collector sets them visible
                                        // again.
                                        ivMonthlyCheck.visibility = View.GONE

                                        // The monthly title is light green in both monthly styles,
                                        // matching the selected_monthly_dash frame set just below.
                                        tvMonthlyTitle.setTextColor(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.light_green_text_color
                                            )
                                        )

                                        flMonthlyCheck.background = ContextCompat.getDrawable(
                                            requireContext(),
                                            R.drawable.selected_monthly_dash
                                        )
                                    }
                                }

                            }
                        }

                        else -> {
                            // Reached only when no monthly plan is active. isYearlySubsActive then
                            // chooses between the two yearly styles and the no-plan style.
                            binding?.apply {
                                if (state.isYearlySubsActive) {
                                    // The two yearly styles differ only in tvYearlyTitle. The quit
                                    // branch sets it gray, while the other branch leaves it at the
                                    // color from the previous state, for example white after the
                                    // no-plan style.
                                    when (state.isQuitYearlySubscribed) {
                                        true -> {
                                            // Quit-yearly style: the monthly card is unselected,
                                            // with a white title and the normal dash. The yearly
                                            // card is selected, with a gray title and the selected
                                            // yearly dash.
                                            binding?.apply {
                                                // Monthly Subscription Card
                                                clMonthly.backgroundTintList =
                                                    ColorStateList.valueOf(
                                                        ContextCompat.getColor(
                                                            requireContext(),
                                                            R.color.monthly_unselected_bg
                                                        )
                                                    )

                                                tvMonthlyTitle.setTextColor(
                                                    ContextCompat.getColor(
                                                        requireContext(),
                                                        R.color.white
                                                    )
                                                )

                                                flMonthlyCheck.background =
                                                    ContextCompat.getDrawable(
                                                        requireContext(),
                                                        R.drawable.normal_monthly_dash
                                                    )

                                                // Yearly Subscription Card
                                                clYearly.backgroundTintList = ColorStateList.valueOf(
                                                    ContextCompat.getColor(
                                                        requireContext(),
                                                        R.color.yearly_selected_bg
                                                    )
                                                )
                                                tvYearlyTitle.setTextColor(
                                                    ContextCompat.getColor(
                                                        requireContext(),
                                                        R.color.gray_text_color
                                                    )
                                                )
                                                tvSubscribedYearlyText.setTextColor(
                                                    ContextCompat.getColor(
                                                        requireContext(),
                                                        R.color.gray_text_color
                                                    )
                                                )
                                               flYearlyCheck.background = ContextCompat.getDrawable(
                                                    requireContext(),
                                                    R.drawable.yearly_selected_dash
                                                )

                                                // The yearly label gets the subscribed string and
                                                // ends light green; that color, set after the text,
                                                // replaces the gray applied above.
                                                tvSubscribedYearlyText.text= requireContext().getString(R.string.subscribed)
                                                tvSubscribedYearlyText.setTextColor(
                                                    ContextCompat.getColor(
                                                        requireContext(),
                                                        R.color.light_green_text_color
                                                    )
                                                )
                                            }
                                        }

                                        else -> {
                                            // Yearly active and not quit: the monthly card is
                                            // unselected with a white title, and the yearly card
                                            // has the selected tint and the selected yearly dash.
                                            // The check icons are left unchanged.
                                            binding?.apply {
                                                // Monthly Subscription Card
                                                clMonthly.backgroundTintList =
                                                    ColorStateList.valueOf(
                                                        ContextCompat.getColor(
                                                            requireContext(),
                                                            R.color.monthly_unselected_bg
                                                        )
                                                    )
                                                tvMonthlyTitle.setTextColor(
                                                    ContextCompat.getColor(
                                                        requireContext(),
                                                        R.color.white
                                                    )
                                                )
                                                flMonthlyCheck.background =
                                                    ContextCompat.getDrawable(
                                                        requireContext(),
                                                        R.drawable.normal_monthly_dash
                                                    )

                                                // Yearly Subscription Card
                                                clYearly.backgroundTintList = ColorStateList.valueOf(
                                                    ContextCompat.getColor(
                                                        requireContext(),
                                                        R.color.yearly_selected_bg
                                                    )
                                                )
                                                // Both yearly styles show the same subscribed label
                                                // in light green, so the quit flag is not visible in
                                                // this text.
                                                tvSubscribedYearlyText.text= requireContext().getString(R.string.subscribed)
                                                tvSubscribedYearlyText.setTextColor(
                                                    ContextCompat.getColor(
                                                        requireContext(),
                                                        R.color.light_green_text_color
                                                    )
                                                )
                                                flYearlyCheck.background = ContextCompat.getDrawable(
                                                    requireContext(),
                                                    R.drawable.yearly_selected_dash
                                                )
                                            }
                                        }
                                    }
                                } else {

                                    // No plan active: both cards get unselected tints and white
                                    // labels, both frames use normal_monthly_dash, and both check
                                    // icons are hidden. The yearly label's text is not set, so it
                                    // keeps whatever an earlier state wrote.
                                    binding?.apply {
                                        // Monthly Subscription Card
                                        clMonthly.backgroundTintList = ColorStateList.valueOf(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.monthly_unselected_bg
                                            )
                                        )
                                        binding?.clYearly?.backgroundTintList =
                                            ColorStateList.valueOf(
                                                ContextCompat.getColor(
                                                    requireContext(),
                                                    R.color.yearly_unselected_bg
                                                )
                                            )

                                        tvYearlyTitle.setTextColor(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.white
                                            )
                                        )
                                        tvSubscribedYearlyText.setTextColor(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.white
                                            )
                                        )

                                        flYearlyCheck.background = ContextCompat.getDrawable(
                                            requireContext(),
                                            R.drawable.normal_monthly_dash
                                        )

                                        ivYearlyCheck.visibility = View.GONE
                                        binding?.ivMonthlyCheck?.visibility = View.GONE

                                        // The monthly title turns white here, so a title left
                                        // light green by an earlier monthly state is reset.
                                        tvMonthlyTitle.setTextColor(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.white
                                            )
                                        )

                                        flMonthlyCheck.background = ContextCompat.getDrawable(
                                            requireContext(),
                                            R.drawable.normal_monthly_dash
                                        )

                                    }
                                }
                            }
                        }
                    }
                    // This runs after the styling for every state, outside the binding null check.
                    // navigate is called again on each emission that still has isVipActive true.
                    if (state.isVipActive) {
                        fragment.findNavController().navigate(R.id.downloadFragment2)
                    }

                }

            }
        }
    }
}
