/*
 * Switches the chosen plan: kind 0 sets the fragment's isPurchaseFlowActive flag to true and any
 * other kind sets it to false. It then runs a SubscriptionActivityBinder if the fragment is
 * active.
 */
package app.subscription

import android.view.View
import ads.common.FacebookUtils
import app.binding.SubscriptionBinding
import video.downloader.save.video.social.media.view.fragments.subscription.SubscriptionFragment2

class SubscriptionClickListener(
    val fragment: SubscriptionFragment2,
    val binding: SubscriptionBinding,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // Set before the binder runs; PurchaseClickListener later reads it to describe the
                // monthly plan when true.
                fragment.isPurchaseFlowActive = true
                FacebookUtils.runIfFragmentActive(
                    fragment,
                    SubscriptionActivityBinder(binding, fragment)
                )
            }
            else -> {
                fragment.isPurchaseFlowActive = false
                FacebookUtils.runIfFragmentActive(
                    fragment,
                    SubscriptionActivityBinder(binding, fragment)
                )
            }
        }
    }
}
