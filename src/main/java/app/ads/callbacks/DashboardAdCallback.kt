/*
 * Handles full-screen ad events for the dashboard in two modes chosen at construction: mode 0 for
 * the download-complete interstitial, and any other value for the exit interstitial, as the
 * impression labels show. Each event updates the shared AppOpenManager.isAppOpenAdShowing flag. In
 * mode 0, events also post status to the fragment's repository LiveData. In the exit mode, a
 * failed show opens the exit dialog at once, while a dismissal defers to delayedRefresh.
 */
package app.ads.callbacks

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import ads.common.AppConstants
import ads.common.FacebookUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.models.enums.AdPlacement
import video.downloader.save.video.social.media.utils.ads.AppOpenManager
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

class DashboardAdCallback(
    private val fragment: DashboardFragment,
    private val mode: Int
) : FullScreenContentCallback() {

    /**
     * A failed show clears the showing flag. In mode 0 it also records a false request status for
     * Download_Complete_Int. The exit mode goes straight to the exit dialog.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        when (mode) {
            0 -> {
                Log.e("CHECK_BP_SCENARIO", "onAdFailedToShowFullScreenContent: AdMobExtensionFunction")
                AppOpenManager.isAppOpenAdShowing = false
                FacebookUtils.saveAdRequestStatus(fragment.tinyDb, AdPlacement.Download_Complete_Int, false)
            }

            else -> {
                AppOpenManager.isAppOpenAdShowing = false
                fragment.showExitDialog()
            }
        }
    }

    override fun onAdShowedFullScreenContent() {
        when (mode) {
            0 -> {
                Log.e("CHECK_BP_SCENARIO", "onAdShowedFullScreenContent: AdMobExtensionFunction")
                // Sets the shared flag to true while the ad is visible, and mode 0 clears its
                // loading state now that the ad is on screen.
                AppOpenManager.isAppOpenAdShowing = true
                fragment.repository.adLoading.postValue(false)
                FacebookUtils.trackAdImpression(fragment.tinyDb, "Download_Complete_Int")
            }

            else -> {
                AppOpenManager.isAppOpenAdShowing = true
                FacebookUtils.logTest("adMobExtensionFunctionExit onAdShowedFullScreenContent")
                FacebookUtils.trackAdImpression(fragment.tinyDb, "Exit_Int")
            }
        }
    }

    override fun onAdDismissedFullScreenContent() {
        when (mode) {
            0 -> {
                // In mode 0, dismissal resets the loading and showing flags and drops the used
                // interstitialAd reference. It posts adDismissed true after those, so it is the
                // last value posted.
                fragment.repository.adLoading.postValue(false)
                AppOpenManager.isAppOpenAdShowing = false
                fragment.mainViewModel.adManager.interstitialAd = null
                fragment.repository.adShowing.postValue(false)
                Log.i(fragment.logTag, "onAdDismissedFullScreenContent: ")
                fragment.repository.adDismissed.postValue(true)
                Log.e("CHECK_BP_SCENARIO", "onAdDismissedFullScreenContent: AdMobExtensionFunction")
            }

            else -> {
                FacebookUtils.logTest("adMobExtensionFunctionExit onAdDismissedFullScreenContent")
                // Clears the exit ad before the exit dialog follows (300 ms later, on Main), so a
                // later exit needs a new ad.
                AppConstants.secondInterstitialAd = null
                AppOpenManager.isAppOpenAdShowing = false
                FacebookUtils.logTest("onBackPressedCallback onAdDismissedFullScreenContent activity ${fragment.activity}")
                // Runs delayedRefresh on Main through the fragment's lifecycleScope, so the work
                // is cancelled if the fragment's lifecycle is destroyed before it runs.
                fragment.lifecycleScope.launch(Dispatchers.Main) { delayedRefresh(fragment) }
            }
        }
    }
}
