package app.subscription

import android.app.Activity
import video.downloader.save.video.social.media.view.fragments.subscription.SubscriptionFragment2

suspend fun launchSubscriptionPurchase(
    purchaseDetails: l3.g_2?,
    fragment: SubscriptionFragment2,
    activity: Activity
) {
    // Nothing is launched when the details are null or the client is still null.
    if (purchaseDetails != null) {
        val client = SubscriptionFragment2.getViewModel(fragment).d.a.j
        if (client != null) {
            client.j(activity, purchaseDetails)
        }
    }
}
