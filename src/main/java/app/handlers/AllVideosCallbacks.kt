/*
 * Acts as a one-function callback for the all-videos screen, with the constructor's mode choosing
 * the job: a rating prompt after a menu flag, a native ad that loaded or failed, an exit
 * confirmation, or a storage permission result. The Any? entry point handles modes 1 to 3 itself.
 * For every other mode it casts the argument to Boolean and forwards it to the Boolean overload.
 * Both entry points read and write state held by the activity: its view model LiveData fields, its
 * rating manager and its tinyDB preferences.
 */
package app.handlers

import ads.common.AppConstants
import com.google.android.gms.ads.nativead.NativeAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import video.downloader.save.video.social.media.view.activities.AllVidoesActivity

class AllVideosCallbacks(
    private val activity: AllVidoesActivity,
    private val mode: Int
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (mode) {
            // Casting to Boolean makes Kotlin pick the Boolean overload below, and a null or
            // non-Boolean argument in modes 0, 4 or any unlisted mode makes the cast throw.
            0 -> invoke(p1 as Boolean)
            1 -> {
                val show = p1 as Boolean?
                if (show == true) {
                    android.util.Log.e("RatingScenarioCheck", "Video BP Fail Observed In Dashboard")
                    val videoViewModel = activity.viewModel
                    try {
                        android.util.Log.e("RatingScenarioCheck", "showRatingByScenario 2")
                        val repository = activity.ratingManager.adManager
                        // The prompt is skipped once the user has rated or on the first run. It is
                        // also skipped below if the splash, download or video prompt flag is
                        // already set, so this path never adds a second prompt.
                        if (repository.tinyDb.getBoolean(AppConstants.ratedKey) || !activity.ratingManager.isNotFirstRun()) {
                            android.util.Log.e("RatingScenarioCheck", "Rating already done OR Initial RUN; so returning")
                        } else {
                            val isShownSplash = videoViewModel.tinyDb.getBoolean("isSplashRatingShown")
                            val isDownloadShown = videoViewModel.tinyDb.getBoolean("isDownloadRatingShown")
                            val isVideoBPRatingShown = videoViewModel.tinyDb.getBoolean("isVideoBPRatingShown")
                            if (isShownSplash || isDownloadShown || isVideoBPRatingShown) {
                                android.util.Log.e("RatingScenarioCheck", "One Rating already shown so returning")
                            } else {
                                android.util.Log.e("RatingScenarioCheck", "No Rating already shown so proceeding")
                                activity.showRatingDialog(2)
                            }
                        }
                    } catch (ignored: Exception) {}
                    // This sits outside the try, so the menu flag is cleared even when the rating
                    // checks throw. A null or false argument leaves it untouched.
                    activity.viewModel.advideoMenuPClicked.value = false
                }
            }
            2 -> {
                val nativeAd = p1 as NativeAd?
                android.util.Log.e("allVideoNativeAd", "allVideo native ad loaded")
                if (nativeAd != null) {
                    try {
                        if (!activity.isFinishing) {
                            // Inflation runs on the main dispatcher of the activity's lifecycle
                            // scope, so it ends with that scope, and a finishing activity gets
                            // none.
                            activity.lifecycleScope.launch(Dispatchers.Main) {
                                NativeAdInflateCoroutine(activity, nativeAd).run()
                            }
                        }
                    } catch (ignored: Exception) {}
                }
            }
            3 -> {
                // On failure both ad containers are hidden, so no empty ad space remains.
                activity.binding?.innerAllActivity?.allVideoTopContainer?.visibility = android.view.View.GONE
                activity.binding?.innerAllActivity?.allVideoBottomContainer?.visibility = android.view.View.GONE
                android.util.Log.e("allVideoNativeAd", "allVideo native ad failed")
            }
            4 -> invoke(p1 as Boolean)
            else -> invoke(p1 as Boolean)
        }
    }

    fun invoke(it: Boolean) {
        when (mode) {
            0 -> {
                // Dialog state and the first-launch flag are saved whether or not the user
                // confirmed. Only a true answer clears the pending view model results and exit
                // preferences before finishing.
                activity.ratingManager.resetDialogState()
                activity.ratingManager.adManager.saveBoolean(AppConstants.firstLaunchKey, true)
                if (it) {
                    activity.viewModel.bottomSheetNativeAd.value = null
                    activity.viewModel.appOpenResult.value = null
                    activity.viewModel.interstitialResult.value = null
                    activity.ratingManager.pendingLink.value = null
                    activity.tinyDB.putString("lastUsedURL", "")
                    activity.tinyDB.putBoolean("OpenAppInitDone", false)
                    activity.tinyDB.putBoolean("AppExit", true)
                    activity.tinyDB.putBoolean("isAboutToExit", false)
                    activity.finish()
                }
            }
            4 -> {
                android.util.Log.e("CHECK_PERM", "Permission Called $it")
                if (it) {
                    android.util.Log.e("CHECK_PERM", "Permission Granted")
                    activity.viewModel.permissionGranted.value = true
                    // Mode 2 reaches the runnable's else branch, so 1500 ms after a grant
                    // isPermissionDialogDisplayed is set back to false.
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(PermissionDialogFlagRunnable(activity, 2), 1500)
                    activity.loadAllVideoFiles()
                } else {
                    activity.showEmptyState()
                }
            }
            else -> {
                android.util.Log.e("CHECK_PERM", "Permission Denied")
                activity.showEmptyState()
            }
        }
    }
}
