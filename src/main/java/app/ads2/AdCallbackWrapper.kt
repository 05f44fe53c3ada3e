/*
 * Routes Google Mobile Ads full-screen callbacks to one of three owners chosen by `kind`: 4 for
 * the app-open ad, 5 for the video player's back-press interstitial, and any other value for the
 * splash screen. On each event the matching branch sets or clears the shared ad references in
 * AppConstants and the static AppOpenManager.isAppOpenAdShowing flag, and records status in
 * TinyDB. It then hands control back to the owner. When an app-open ad is dismissed while
 * MainActivity is current, it also resumes a download task that was held while the ad covered the
 * screen.
 */
package app.ads2

import android.app.Activity
import app.ads.callbacks.DownloadFragment
import app.ads.callbacks.DownloadFunctionLambda
import app.handlers.DelayedAdCheck
import app.util.GeneralUtils
import ads.common.AppConstants
import ads.common.FacebookUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.models.enums.AdPlacement
import video.downloader.save.video.social.media.utils.ads.AppOpenManager
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity
import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * kind picks the target cast: 4 AppOpenManager, 5 VideoPlayerActivity, any other SplashFragment.
 * A mismatched target throws ClassCastException on its first event.
 */
class AdCallbackWrapper(
    val target: Any,
    val kind: Int
): FullScreenContentCallback() {
    /**
     * The when has only an else branch, so every kind defers to the base implementation.
     */
    override fun onAdClicked() {
        when(kind) {
            else -> {
                super.onAdClicked()
            }
        }
    }

    override fun onAdDismissedFullScreenContent() {
        when(kind) {
            4 -> {
                // AppOpenManager
                target as AppOpenManager

                // This runs before the null check below, so the dismissal is reported even when no
                // activity is tracked.
                target.remoteConfig.openAdDismissed.setValue(true)

                // With no current activity the branch returns here, leaving the ad reference, the
                // showing flag and "OpenAppAdDisplayed" unchanged.
                val currentActivity = target.currentActivity ?: return
                AppConstants.appOpenAd = null
                AppOpenManager.isAppOpenAdShowing = false
                // A replacement ad is fetched only when the "open_ad" preference is true.
                if (target.getTinyDb().getBoolean("open_ad")) {
                    FacebookUtils.logTest("AppOpenManager checkAndFetch")
                    target.fetchAd()
                } else {
                    FacebookUtils.logTest("AppOpenManager checkAndFetch else")
                }
                // This flag must be cleared before executePendingTask, which runs the held task
                // only when it is false.
                target.getTinyDb().putBoolean("OpenAppAdDisplayed", false)
                // Only MainActivity resumes the held task; elsewhere "isPermissionTaskOnHold"
                // stays set.
                if (currentActivity is MainActivity) {
                    executePendingTask(currentActivity)
                }
            }
            5 -> {
                // VideoPlayerActivity
                target as VideoPlayerActivity
                FacebookUtils.logTest("VideoPlayerActivity1 onAdDismissedFullScreenContent ${target.adStatus}")
                // The callback is detached before the shared interstitial reference is dropped.
                AppConstants.interstitialAd?.fullScreenContentCallback = null
                AppConstants.interstitialAd = null
                AppOpenManager.isAppOpenAdShowing = false
                // Playback resumes first, then DelayedAdCheck runs in a coroutine on the main
                // dispatcher, tied to the activity's lifecycle.
                target.resumeAfterAd()
                target.lifecycleScope
                    .launch(Dispatchers.Main) {
                        DelayedAdCheck(target).run()
                    }
            }
            else -> {
                // SplashFragment
                FacebookUtils.logTest("SplashFragment onAdDismissedFullScreenContent")
                (target as SplashFragment).onSplashAdCompleted()
            }
        }
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // For kind 4 a failed show does nothing, so appOpenAd and isAppOpenAdShowing keep their
        // values.
        when(kind) {
            4 -> {
                // AppOpenManager
            }
            // Unlike dismissal, this path leaves the callback attached and starts no
            // DelayedAdCheck; it records a failed request for Video_Backpress_Int.
            5 -> {
                // VideoPlayerActivity
                FacebookUtils.logTest("VideoPlayerActivity1 onAdFailedToShowFullScreenContent")
                AppConstants.interstitialAd = null
                (target as VideoPlayerActivity).resumeAfterAd()
                AppOpenManager.isAppOpenAdShowing = false
                FacebookUtils.saveAdRequestStatus(target.tinyDb, AdPlacement.Video_Backpress_Int, false)
            }
            else -> {
                // SplashFragment
                FacebookUtils.logTest("SplashFragment onAdFailedToShowFullScreenContent")
                // Splash failure only records the failed request; onSplashAdCompleted is not
                // called here.
                FacebookUtils.saveAdRequestStatus((target as SplashFragment).tinyDb, AdPlacement.Splash_Int, false)
            }
        }
    }

    /**
     * Every kind defers to the base implementation.
     */
    override fun onAdImpression() {
        when(kind) {
            else -> {
                super.onAdImpression()
            }
        }
    }

    override fun onAdShowedFullScreenContent() {
        // The showing flag is set here for kinds 4 and 5 and cleared in the dismiss or failure
        // handlers.
        when(kind) {
            4 -> {
                // AppOpenManager
                AppOpenManager.isAppOpenAdShowing = true
                (target as AppOpenManager).getTinyDb().putBoolean("OpenAppAdDisplayed", true)
                // Impressions are tracked when the ad is shown, not in onAdImpression.
                FacebookUtils.trackAdImpression(target.getTinyDb(), "Open_App_Ad")
            }
            5 -> {
                // VideoPlayerActivity
                FacebookUtils.logTest("VideoPlayerActivity1 onAdShowedFullScreenContent")
                AppOpenManager.isAppOpenAdShowing = true
                target as VideoPlayerActivity
                FacebookUtils.trackAdImpression(target.tinyDb, "Video_Backpress_Int")
            }
            else -> {
                // SplashFragment
                FacebookUtils.logTest("SplashFragment onAdShowedFullScreenContent")
                (target as SplashFragment).onAdFinished()
            }
        }
    }

    // AppOpen Specific
    private fun executePendingTask(currentActivity: Activity) {
        // Any failure in the lookup or the task start is logged and swallowed, so dismissal
        // handling never throws from here.
        try {
            // The cast throws ClassCastException for a non-FragmentActivity, and that exception is
            // caught below. The `as?` yields null when the found fragment is not a
            // NavHostFragment.
            val navHostFragment = (currentActivity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as? NavHostFragment
            // The first child fragment is taken as the visible one. An empty list throws
            // IndexOutOfBoundsException, which lands in the catch.
            val currentFragment = navHostFragment?.childFragmentManager?.fragments?.get(0)
            if (currentFragment is DownloadFragment) {
                val tinyDb: TinyDB = currentFragment.tinyDb
                // The task runs only if one is held and the open-ad flag was cleared by the
                // dismiss handler above.
                if (tinyDb.getBoolean("isPermissionTaskOnHold") && !tinyDb.getBoolean("OpenAppAdDisplayed")) {
                    FacebookUtils.runIfFragmentActive(currentFragment, DownloadFunctionLambda(currentFragment, 6))
                    // The hold is cleared after the task is handed off, so a later dismissal won't
                    // run it again.
                    tinyDb.putBoolean("isPermissionTaskOnHold", false)
                }
            }
        } catch (e: Exception) {
            GeneralUtils.logException(e, StringBuilder("Exception in executePendingTask: "), "CHECK_EXCEPTION")
        }
    }
}
