/*
 * Bundles the native banner experiment's callbacks for DownloadFragment into one no-argument
 * function, chosen by variant. Variants 0 and 1 log an impression and run a DownloadFunctionLambda
 * step on the fragment. Variant 2 requests a native banner into adFrame and passes a variant-1
 * instance as the timer-ended callback. Variant 3 starts the refresh countdown. Other variants
 * call retryCallback unless ads are paused or billing is available.
 */
package app.ads.callbacks

import ads.common.DialogActionLambda
import ads.common.AppConstants
import ads.common.FacebookUtils.logTest
import ads.common.FacebookUtils.runIfFragmentActive

class HomeNativeBannerAction(private val fragment: DownloadFragment, private val variant: Int) :
    () -> Unit {
    override fun invoke() {
        fragment.apply {
            when (variant) {

                0 -> {
                    logTest("HomeNativeBannerExperiment onAdImpression call")
                    runIfFragmentActive(DownloadFunctionLambda(fragment, 7))
                }

                1 -> {
                    logTest("HomeNativeBannerExperiment onAdImpression call 2 " + nativeAdPresenter.paused)
                    runIfFragmentActive(DownloadFunctionLambda(fragment, 10))
                }

                2 -> {
                    val adFrame = binding?.adFrame
                    logTest("HomeNativeBannerExperiment refreshRequestAd call onPauseScreen " + nativeAdPresenter.paused)
                    // No request is made when nativeBannerRemote is null.
                    nativeBannerRemote?.let {
                        nativeAdPresenter.requestLoadNativeBanner(
                            remote = it,
                            adContainer = adFrame,
                            shimmerPreview = true,
                            resultCallback = DialogActionLambda.experimentResult2,
                            requestResponseCallback = DialogActionLambda.dismissAction2,
                            callBackBannerAdTimerEnded = HomeNativeBannerAction(fragment, 1)
                        )
                    }
                }

                3 -> {
                    // Returns early when the fragment has no activity or its activity is
                    // finishing, so no ad state is touched during teardown.
                    if (activity == null || requireActivity().isFinishing) return@invoke
                    // The countdown starts only when billing is unavailable, the remote config
                    // asks for a refresh and ads are not paused. The !! operators throw if any
                    // link of the refresh chain is null.
                    if (!billingViewModel.isAvailable() && nativeBannerRemote?.refresh?.nativeRefresh?.toRefresh!! && downloadViewModel.downloadState.adsPaused.not()) {
                        logTest("HomeNativeBannerExperiment resultNativeBanner start")
                        AppConstants.adsEnabled = true
                        nativeAdPresenter.apply {
                            // refreshTime is scaled by 1000 into remainingMillis, so a value of 30
                            // becomes 30000 milliseconds.
                            remainingMillis =
                                nativeBannerRemote?.refresh?.nativeRefresh?.refreshTime!! * 1000L
                            startCountDownTimer(fragment.nativeBannerTimerCallback)
                        }
                    }
                }

                else -> {
                    if (activity == null || requireActivity().isFinishing) return@invoke

                    if (downloadViewModel.downloadState.adsPaused || billingViewModel.isAvailable()) {
                    } else retryCallback.invoke()
                }
            }
        }


    }
}
