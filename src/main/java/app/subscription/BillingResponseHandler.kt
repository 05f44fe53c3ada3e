/*
 * Processes a billing response at most once: the holder's handled flag is set on first read, so a
 * holder delivered again is ignored. The response is then logged, and its state decides whether
 * the fragment finishes billing.
 */
package app.subscription

import app.common.ResultWrapper as ResponseHolder
import ads.common.FacebookUtils.logTest as t0
import com.fast.billingclient.billing.model.BillingModel
import com.google.gson.Gson
import video.downloader.save.video.social.media.view.fragments.subscription.SubscriptionFragment2

fun handleBillingResponse(
    fragment: SubscriptionFragment2,
    holder: ResponseHolder<BillingModel>?
) {
    if (holder == null) return
    val response = if (holder.handled) null else run { holder.handled = true; holder.response }
    if (response == null) return
    t0("Billing SubscriptionScreen onViewBindingCreated: Response ${Gson().toJson(response)}")

    // States are matched by their position in BillingState
    when (response.state.ordinal) {
        2, 4, 5 -> fragment.onBillingFinished()
        // State 3 only logs the error message; the fragment is left unchanged.
        3 -> {
            t0("SubscriptionScreen onViewBindingCreated: Error:${response.errorType?.message}")
        }
        else -> { /* no action */ }
    }
}
