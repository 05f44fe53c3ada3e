package app.subscription

import app.event.ResponseHolder
import com.bumptech.glide.c_2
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
    c_2.t0("Billing SubscriptionScreen onViewBindingCreated: Response ${Gson().h(response)}")

    // States are matched by their position in BillingState
    when (response.state.ordinal) {
        2, 4, 5 -> fragment.onBillingFinished()
        3 -> {
            c_2.t0("SubscriptionScreen onViewBindingCreated: Error:${response.errorType?.message}")
        }
        else -> { /* no action */ }
    }
}
