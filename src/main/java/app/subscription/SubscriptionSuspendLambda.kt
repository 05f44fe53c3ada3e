/*
 * Starts the Play Billing purchase flow for the given params through the fragment's billing
 * client, doing nothing when the params or the client are null.
 */
package app.subscription

import android.app.Activity
import com.android.billingclient.api.BillingFlowParams
import video.downloader.save.video.social.media.view.fragments.subscription.SubscriptionFragment2

suspend fun launchSubscriptionPurchase(
    purchaseDetails: BillingFlowParams?,
    fragment: SubscriptionFragment2,
    activity: Activity
) {
    if (purchaseDetails != null) {
        val client = fragment.billingViewModel.billingRepository.billingManager.billingClient
        if (client != null) {
            client.launchBillingFlow(activity, purchaseDetails)
        }
    }
}
