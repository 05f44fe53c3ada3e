/*
 * Handles the subscription screen's two purchase-related clicks, chosen by kind, which only the
 * two constructors set. Kind 0 starts a purchase coroutine on the IO dispatcher when the network
 * is up, and otherwise shows a toast. Kind 1 builds a plan description from the fragment's monthly
 * or yearly detail, picked by isPurchaseFlowActive, and passes it to
 * FacebookUtils.showSubscriptionSheet. SubscriptionLambda attaches kind 1 to the details button.
 */
package app.subscription

import android.app.Activity
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import ads.common.FacebookUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.fragments.subscription.SubscriptionFragment2

class PurchaseClickListener private constructor(
    val fragment: SubscriptionFragment2,
    val activity: Activity,
    val kind: Int
) : View.OnClickListener {

    /**
     * Parameter order alone picks the behavior: activity first gives kind 0, the purchase path.
     */
    constructor(activity: Activity, fragment: SubscriptionFragment2) : this(fragment, activity, 0)

    /**
     * Fragment first gives kind 1, the detail sheet; SubscriptionLambda uses this form for
     * detailsButton.
     */
    constructor(fragment: SubscriptionFragment2, activity: Activity) : this(fragment, activity, 1)


    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                if (FacebookUtils.isNetworkAvailable(activity)) {
                    // The coroutine runs in the fragment's lifecycleScope, so it is cancelled when
                    // the fragment is destroyed.
                    fragment.lifecycleScope.launch(Dispatchers.IO) {
                        launchPurchase(fragment, activity)
                    }
                } else {
                    // Offline the purchase is not started; the user is told why
                    Toast.makeText(
                        (activity as FragmentActivity).applicationContext,
                        fragment.getString(R.string.text_internet_issue),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            else -> {
                // True, as set by SubscriptionClickListener kind 0, selects the monthly detail;
                // false, as set by its other kinds, selects yearly.
                if (fragment.isPurchaseFlowActive) {
                    val get = fragment.monthlyPurchaseDetail
                    // A null detail gives an empty message. A trial with a non-zero duration gives
                    // the formatted text, and every other case gives the auto-renew text. For
                    // example, readableDuration 7, currency USD and amount 4.99 make the first
                    // argument the enjoy_ text plus " 7". The fourth becomes "USD 4.99/" plus the
                    // month text, then the monthly selection note.
                    val subsDetailMsg = if (get != null) {
                        if (get.isFreeTrailAvailable) {
                            if (get.readableDuration != 0) {
                                // The four arguments fill subscription_detail1 in order: trial
                                // length, days label, trial label, then price per month with the
                                // selection note.
                                String.format(
                                    fragment.getString(R.string.subscription_detail1), *arrayOf<Any>(
                                        fragment.getString(R.string.enjoy_) + " " + get.readableDuration,
                                        fragment.getString(R.string.days),
                                        fragment.getString(R.string.free_trail),
                                        get.currency + " " + get.amount + "/" + fragment.getString(
                                            R.string.month
                                        ) + ". " + fragment.getString(R.string.monthly_selection)
                                    )
                                )
                            } else {
                                fragment.getString(R.string.subscription_auto_renew)
                            }
                        } else {
                            fragment.getString(R.string.subscription_auto_renew)
                        }
                    } else {
                        ""
                    }
                    FacebookUtils.showSubscriptionSheet(activity, subsDetailMsg)
                } else {
                    // Same rules as the monthly branch, but with the yearly detail, the
                    // year-specific trial label and a per-year price.
                    val get2 = fragment.yearlyPurchaseDetail
                    val subsDetailMsg = if (get2 != null) {
                        if (get2.isFreeTrailAvailable) {
                            if (get2.readableDuration != 0) {
                                String.format(
                                    fragment.getString(R.string.subscription_detail1), *arrayOf<Any>(
                                        fragment.getString(R.string.enjoy_) + " " + get2.readableDuration,
                                        fragment.getString(R.string.days),
                                        fragment.getString(R.string.free_trail_year),
                                        get2.currency + " " + get2.amount + "/" + fragment.getString(
                                            R.string.year
                                        ) + ". " + fragment.getString(R.string.yearly_selection)
                                    )
                                )
                            } else {
                                fragment.getString(R.string.subscription_auto_renew)
                            }
                        } else {
                            fragment.getString(R.string.subscription_auto_renew)
                        }
                    } else {
                        ""
                    }
                    FacebookUtils.showSubscriptionSheet(activity, subsDetailMsg)
                }
            }
        }
    }
}
