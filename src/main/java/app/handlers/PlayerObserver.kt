package app.handlers

import androidx.lifecycle.Observer
import ads.common.AppConstants
import ads.common.FacebookUtils
import com.fast.billingclient.billing.BillingProcessorViewModel
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

class PlayerObserver(private val activity: VideoPlayerActivity, private val mode: Int) : Observer<Any?>{

    override fun onChanged(value: Any?) {
        when (mode) {
            0 -> {
                val ready = value as Boolean?
                if (activity.awaitingAd && FacebookUtils.isNetworkAvailable(activity)) {
                    // awaitingAd is cleared first, so later emissions don't register a second
                    // mode-1 observer.
                    activity.awaitingAd = false
                   activity.adManager.adLoadState.observe(activity, PlayerObserver(activity,1))
                }
            }
            else -> {
                // A null value throws here. The back-press interstitial is requested only when
                // value is false, isAvailable() is false, no interstitial ad exists and none is loading.
                val ready = value as Boolean
                if (!ready && !(activity.billingViewModelLazy.value as BillingProcessorViewModel).isAvailable() && AppConstants.interstitialAd == null && !AppConstants.interstitialLoading) {
                    FacebookUtils.logTest("VideoPlayerActivity adMobExtensionFuntion request send")
                    activity.loadBackPressAd()
                }
            }
        }
    }
}
