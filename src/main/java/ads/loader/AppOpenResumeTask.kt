/*
 * Runnable over an AppOpenManager whose kind picks one of two paths. Kind 0 only logs, and only
 * when a loaded app-open ad exists, remote config allows it and the current activity is not an ad,
 * permission or TTFullScreenExpressVideoActivity screen. Any other kind runs the show path. It
 * returns early on those same screens or when remote config forbids app-open ads. Unless the
 * stored isAboutToExit flag is set, it also skips purchased users and an open deletion dialog. It
 * refetches when no usable ad exists, and otherwise attaches a full-screen callback and shows the
 * ad on the current activity.
 */
package ads.loader

import ads.common.AppConstants
import ads.common.FacebookUtils
import android.util.Log
import app.ads2.AdCallbackWrapper
import com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity
import com.google.android.gms.ads.AdActivity
import video.downloader.save.video.social.media.utils.ads.AppOpenManager
import video.downloader.save.video.social.media.utils.permissions.PermissionsActivity

class AppOpenResumeTask(
    private val manager: AppOpenManager,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            // Kind 0 never shows or fetches an ad; it checks the show conditions and logs when all
            // of them hold.
            0 -> {
                Log.e("Activity_Name  ", "d" + manager.currentActivity?.javaClass?.simpleName)
                val activity = manager.currentActivity
                if (activity !is AdActivity && activity !is PermissionsActivity &&
                    manager.remoteConfig.canShowAppOpen && AppConstants.appOpenAd != null &&
                    activity !is TTFullScreenExpressVideoActivity
                ) {
                    FacebookUtils.logTest("AppOpenManager onActivityResumed")
                }
            }

            else -> {
                Log.e("Activity_Name ", "d" + manager.currentActivity?.javaClass?.simpleName)
                Log.e("Activity_Name 2 ", "d${manager.currentActivity}")

                if (manager.currentActivity is AdActivity) return
                if (manager.currentActivity is PermissionsActivity) return

                if (!manager.remoteConfig.canShowAppOpen) return

                if (manager.currentActivity is TTFullScreenExpressVideoActivity) return

                Log.e("DEBUG_TAG", "showAdIfAvailable called ")

                val isAppAboutToExit = manager.getTinyDb().getBoolean("isAboutToExit")

                FacebookUtils.logTest(
                    "AppOpenManager fetchAd showAdIfAvailable call 1 " +
                            "isShowingAd ${AppOpenManager.isAppOpenAdShowing} " +
                            "isAppAboutToExit $isAppAboutToExit " +
                            "canShowAppOpen ${manager.remoteConfig.canShowAppOpen}"
                )

                // While the app is about to exit, the whole show path is skipped and nothing is
                // fetched.
                if (!isAppAboutToExit) {
                    FacebookUtils.logTest("AppOpenManager fetchAd showAdIfAvailable call 2 ${manager.remoteConfig.canShowAppOpen}")

                    if (manager.getTinyDb().getBoolean(AppConstants.purchasedKey) ||
                        manager.getTinyDb().getBoolean("isDeletionDialogShowing")
                    ) {
                        FacebookUtils.logTest("AppOpenManager fetchAd showAdIfAvailable else")
                        return
                    }

                    FacebookUtils.logTest("AppOpenManager fetchAd showAdIfAvailable of")

                    // Read once and reused both for the log below and for the show decision.
                    val isAdAvailable = manager.isAdAvailable()

                    if (AppConstants.appOpenAd != null) {
                        FacebookUtils.logTest(
                            "AppOpenManager isShowingAd && isavailable " +
                                    "$isAdAvailable  isShowingAd ${AppOpenManager.isAppOpenAdShowing}"
                        )
                    } else {
                        FacebookUtils.logTest(
                            "AppOpenManager open ads null " +
                                    "$isAdAvailable  isShowingAd ${AppOpenManager.isAppOpenAdShowing}"
                        )
                    }

                    // Either an app-open ad is already on screen or the stored one is not usable.
                    // No ad is shown, and a refetch happens only when the open_ad flag is set in
                    // TinyDb.
                    if (AppOpenManager.isAppOpenAdShowing || !isAdAvailable) {
                        FacebookUtils.logTest("AppOpenManager isShowingAd && isavailable else")

                        if (manager.getTinyDb().getBoolean("open_ad")) {
                            manager.fetchAd()
                        }
                        return
                    }

                    // The callback is attached before show, so the full-screen events of this ad
                    // reach the wrapper.
                    AppConstants.appOpenAd?.fullScreenContentCallback = AdCallbackWrapper(manager, 4)

                    val currentAct = manager.currentActivity
                    // With no current activity the ad stays stored and appOpenShowing is not
                    // raised.
                    if (currentAct != null) {
                        manager.remoteConfig.appOpenShowing.value = true
                        AppConstants.appOpenAd?.show(currentAct)
                    }
                }
            }
        }
    }
}
