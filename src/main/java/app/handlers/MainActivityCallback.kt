/*
 * Routes the results of several MainActivity callbacks through one function object and picks the
 * behaviour by the branch number fixed at construction. Branch 0 handles an in-app update check
 * result. Branches 1 to 3 pass a nullable Boolean to onBooleanChanged, and branch 8 handles an
 * Activity result. Every other branch casts the result to a non-null Boolean and goes to
 * invoke(Boolean), which covers branches 4 to 7 and treats any remaining number as the
 * update-complete case. Most branches only schedule work, either coroutines on the activity's
 * lifecycleScope or delayed Runnables on the main looper, that later change tinyDB flags or
 * LiveData.
 */
package app.handlers

import android.app.Activity
import android.content.IntentSender
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util.GeneralUtils.logException
import ads.common.FacebookUtils.hasMediaPermissions
import ads.common.FacebookUtils.isNetworkAvailable
import ads.common.FacebookUtils.logTest
import ads.common.FacebookUtils.permissions
import ads.common.FacebookUtils.showUpdateDownloaded
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment

/**
 * branch never changes, so a given instance always takes the same path, and each caller builds its
 * own callback with the number it needs.
 */
class MainActivityCallback(private val activity: MainActivity, private val branch: Int) : (Any?) -> Unit {

    /**
     * The expected type of result depends on branch: AppUpdateInfo for 0, Boolean? for 1 to 3,
     * Activity for 8, and a non-null Boolean otherwise. A result of any other type fails at the
     * cast with a ClassCastException.
     */
    override fun invoke(result: Any?) {
        when (branch) {
            0 -> {
                val appUpdateInfo = result as AppUpdateInfo
                // The flexible flow starts only when updateAvailability() equals 2 and the
                // FLEXIBLE type is allowed. If not, installStatus() is compared with 11 before the
                // code falls through to the no-update log.
                if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build())) {
                    Log.e("checkupdate", "checkForUpdate: Update available")
                    try {
                        // When appUpdateManager is null the safe call skips the flow without any
                        // log. Otherwise the flow's outcome comes back to the activity under
                        // UPDATE_REQUEST_CODE.
                        activity.appUpdateManager?.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.FLEXIBLE,
                            activity,
                            activity.UPDATE_REQUEST_CODE
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        // A failed launch of the update intent is only logged and is not retried.
                        Log.e(
                            "checkupdate",
                            "checkForUpdate: SendIntentException $e"
                        )
                    }
                } else if (appUpdateInfo.installStatus() == 11) {
                    Log.e("checkupdate", "checkForUpdate: Update downloaded")
                    try {
                        // While the activity is finishing no dialog is shown, and the downloaded
                        // update stays pending.
                        if (!activity.isFinishing) {
                            // The dialog gets branch 9, which falls through to the last case of
                            // invoke(Boolean) and calls appUpdateManager completeUpdate() when the
                            // value is true.
                            showUpdateDownloaded(activity, MainActivityCallback(activity, 9))
                        }
                    } catch (e: Exception) {
                        // If showing the dialog throws, the downloaded update is completed at once
                        // instead of waiting for the user's choice.
                        activity.appUpdateManager?.completeUpdate()
                    }
                } else {
                    Log.e("checkupdate", "checkForUpdate: No Update is available")
                }
            }

            // All three branches share onBooleanChanged, which checks branch again to choose its
            // work. A null result is allowed here.
            1, 2, 3 -> onBooleanChanged(result as Boolean?)

            8 -> {
                val a = result as Activity
                // When the dashboard fragment exists, the browser bottom sheet opens with the view
                // model's current browserSheetState.
                val dashboardFragment = activity.getDashboardFragment()
                if (dashboardFragment != null) {
                    logTest("showBrowserBottomSheet MainActivity")
                    dashboardFragment.showBrowserBottomSheet(activity.mviViewModel.browserSheetState)
                } else {
                    a.applicationContext
                    val requiredPermissions = permissions
                }
            }

            else -> invoke(result as Boolean)
        }
    }

    /**
     * Branch 1 ignores a null value. Branches 2 and 3 force-unwrap it, so null throws inside their
     * try and is only logged. Any branch other than 1 or 2 reaches the last case.
     */
    fun onBooleanChanged(isInternetAvailable: Boolean?) {
        when (branch) {
            1 -> {
                isInternetAvailable?.let { isInternetConnected ->
                    Log.e("CHECK_INTERNET", "Observe - $isInternetConnected")

                    if (isInternetConnected) {
                        // Internet on
                        activity.lifecycleScope.launch(Dispatchers.IO) { PendingDownloadsCheck(activity).run() }

                        // The flag is written only while it is set, so a connected state with the
                        // flag already false causes no write.
                        if (activity.tinyDB.getBoolean("InternetFailed")) {
                            activity.tinyDB.putBoolean("InternetFailed", false)
                        }
                    } else {
                        // A false observed value is checked again with isNetworkAvailable. If the
                        // network is in fact reachable, pending downloads are still checked rather
                        // than paused.
                        if (isNetworkAvailable(activity)) {
                            Log.e("CHECK_INTERNET", "executeActivityInitialSetup Else But Net Available")
                            activity.lifecycleScope.launch(Dispatchers.IO) { PendingDownloadsCheck(activity).run() }
                        } else {
                            Log.e("CHECK_INTERNET", "executeActivityInitialSetup Else Scenario")
                            if (!isNetworkAvailable(activity)) {
                                Log.e("CHECK_INTERNET", "pauseDownloads - Internet not connected")
                                // Downloads pause only when both the observed value and
                                // isNetworkAvailable report no connection.
                                activity.lifecycleScope.launch(Dispatchers.IO) { PauseDownloadsCoroutine(activity).run() }
                            }
                        }

                        // Check if current fragment is SplashFragment
                        val currentFragment = activity.getCurrentNavFragment()
                        // InternetFailed is stored only when the network is still unavailable and
                        // a current fragment exists that is not SplashFragment. On the splash
                        // screen, or with no current fragment, nothing is stored.
                        if (isNetworkAvailable(activity).not()) {
                            if (currentFragment != null) {
                                if (currentFragment !is SplashFragment) {
                                    // ❌ Internet off
                                    activity.tinyDB.putBoolean("InternetFailed", true)
                                }
                            }
                        }
                    }
                }
            }

            2 -> {
                try {
                    // With true, isLoadVideosCalled is reset when media permissions are held, and
                    // the view model's downloadListChanged gets false. A false value does nothing.
                    if (isInternetAvailable!!) {
                        if (hasMediaPermissions(activity, false)) {
                            activity.tinyDB.putBoolean("isLoadVideosCalled", false)
                        }
                        activity.mviViewModel.downloadListChanged.postValue(false)
                    }
                } catch (e: Exception) {
                    logException(e, StringBuilder("Exception in changesInDownloadList executeAllVideosWork: "), "CHECK_EXCEPTION")
                }
            }

            else -> {
                try {
                    // This matches branch 2 but posts false to the ad manager's
                    // downloadListUpdated instead of the view model's LiveData.
                    if (isInternetAvailable!!) {
                        if (hasMediaPermissions(activity, false)) {
                            activity.tinyDB.putBoolean("isLoadVideosCalled", false)
                        }
                        activity.adManager.downloadListUpdated.postValue(false)
                    }
                } catch (e: Exception) {
                    logException(e, StringBuilder("Exception in 2 changesInDownloadList: "), "CHECK_EXCEPTION")
                }
            }
        }
    }


    /**
     * This handles branches 4 to 7 and treats every other branch, such as 9 for the update dialog,
     * as the update-complete case.
     */
    fun invoke(value: Boolean) {
        if (branch == 4) {
            if (value) {
                // On true, a stored external intent is handled first. Then a Main-dispatcher
                // coroutine clears isPermissionDialogDisplayed after 1500 ms.
                activity.externalIntent?.let {
                    activity.handleExternalVideoIntent(it)
                }
                activity.lifecycleScope.launch(Dispatchers.Main, block = MainPermissionResetJob(activity))
            }
        } else if (branch == 5) {
            // Branch 5 ignores value and always schedules the same flag reset with the same delay.
            activity.lifecycleScope.launch(Dispatchers.Main, block = PermissionDialogResetJob(activity))
        } else if (branch == 6) {
            if (value) {
                // On true, permissionGranted is published, and PermissionDialogResetTask with
                // argument 0 runs 1500 ms later. Branch 7 schedules the task with argument 1
                // whatever the value is.
                activity.adManager.permissionGranted.postValue(true)
                Handler(Looper.getMainLooper()).postDelayed(
                    PermissionDialogResetTask(activity, 0),
                    1500L
                )
            }
        } else if (branch == 7) {
            Handler(Looper.getMainLooper()).postDelayed(
                PermissionDialogResetTask(activity, 1),
                1500L
            )
        } else {
            // Only true completes the update. False leaves the downloaded update waiting.
            if (value) {
                activity.appUpdateManager?.completeUpdate()
            }
        }
    }
}
