/*
 * Handles dashboard screen events by a numeric id. Each instance is a one-argument function bound
 * to a DashboardFragment, and invoke picks a branch by callbackId, then casts the untyped result
 * to the type that branch needs. The branches store loaded interstitials, open other apps or
 * screens, handle copied links, drive the exit and rating flows, and load native ads. Branches
 * chain by building new DashboardCallback or DashboardTask objects with other ids; for example, id
 * 1 requests an interstitial whose load result comes back through id 0. Most state lives on the
 * fragment, its repository, its view model and tinyDb.
 */
package app.ads.callbacks

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import ads.common.ActivityDialogHolder
import ads.common.AppConstants
import ads.common.FacebookUtils
import app.handlers.MainActivityCallback
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.enums.AdPlacement
import video.downloader.save.video.social.media.utils.ads.AppOpenManager
import video.downloader.save.video.social.media.utils.custom_views.DragRatingView
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

/**
 * Because it is an (Any?) -> Unit, an instance can be passed wherever a one-argument callback or
 * observer is expected. fragment and callbackId are fixed at construction, so an instance always
 * runs the same branch.
 */
class DashboardCallback(
    val fragment: DashboardFragment,
    val callbackId: Int
) : (Any?) -> Unit {

    /**
     * The result's type depends on the branch: an InterstitialAd, an Activity, a Boolean or a
     * nullable String. A result of another type makes the cast throw ClassCastException. Only
     * branches 24 and 25 cast inside a try and swallow it; ids 18, 21 and 22 ignore the value.
     */
    override fun invoke(result: Any?) {
        // An id without its own branch falls through to the else branch at the end. The 29 built
        // in branch 25 is one example.
        when (callbackId) {
            0 -> {
                // Interstitial loaded for the dashboard
                val interstitialAd = result as InterstitialAd
                // Storing the ad here lets branch 24 show it later and lets branch 25 skip
                // requesting another. DashboardAdCallback id 0 then receives its full-screen
                // events.
                fragment.mainViewModel.adManager.interstitialAd = interstitialAd
                fragment.mainViewModel.adManager.interstitialAd?.fullScreenContentCallback = DashboardAdCallback(fragment, 0)
            }
            // The load result is routed to DashboardCallback id 0, which stores the ad.
            // DashboardActionRunner id 0 is also passed to the repository with the
            // Download_Complete_Int placement.
            1 -> {
                // Loads the download complete interstitial
                fragment.repository.loadInterstitialAd(
                    fragment.getString(R.string.admob_Download_Complete_Int),
                    DashboardActionRunner(fragment, 0),
                    DashboardCallback(fragment, 0),
                    AdPlacement.Download_Complete_Int
                )
            }
            2 -> {
                // Exit interstitial loaded
                AppConstants.secondInterstitialLoading = true
                // The exit ad is kept in shared AppConstants rather than on the fragment, so
                // branch 15 can show it later. The loading flag is set to true here, after the ad
                // has already arrived.
                AppConstants.secondInterstitialAd = result as InterstitialAd
                // Full-screen events for this ad go to DashboardAdCallback id 1, separate from id
                // 0 used for the dashboard ad.
                AppConstants.secondInterstitialAd?.fullScreenContentCallback = DashboardAdCallback(fragment, 1)
            }
            3 -> {
                // Opens the Facebook app, or Facebook Lite as a fallback
                val activity = result as Activity
                val context = fragment.requireContext().applicationContext
                val PACKAGE_FACEBOOK = "com.facebook.katana"
                // Only the main app package is probed here. If it is missing, the outer else shows
                // a toast and the Lite package is never tried, so with only Lite installed the
                // user sees "Facebook is not installed.".
                val isAppInstalled = try {
                    context.packageManager.getPackageInfo(PACKAGE_FACEBOOK, PackageManager.GET_ACTIVITIES)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
                if (isAppInstalled) {
                    try {
                        val APP_PAGE_NAME = "com.facebook.katana"
                        // Returns the package's enabled flag, or false when the lookup throws for
                        // any reason. A missing package therefore reads the same as a disabled
                        // one.
                        fun isAppEnabled(packageName: String): Boolean {
                            return try {
                                val packageInfo = activity.packageManager.getApplicationInfo(packageName, 0)
                                packageInfo.enabled
                            } catch (e: Exception) {
                                false
                            }
                        }

                        if (isAppEnabled(APP_PAGE_NAME)) {
                            val packageName = "com.facebook.katana"
                            val launchIntent = activity.packageManager?.getLaunchIntentForPackage(packageName)
                            // getLaunchIntentForPackage can return null for a package with no
                            // launcher entry. The !! then throws, and the outer catch turns that
                            // into the not-installed toast.
                            launchIntent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            activity.startActivity(launchIntent)
                        } else {
                            // Reached when the main app is installed but disabled. The Lite
                            // package is then checked and launched the same way.
                            val APP_PAGE_NAME2 = "com.facebook.lite"
                            fun isAppEnabled2(packageName: String): Boolean {
                                return try {
                                    val packageInfo = activity.packageManager.getApplicationInfo(packageName, 0)
                                    packageInfo.enabled
                                } catch (e: Exception) {
                                    false
                                }
                            }

                            if (isAppEnabled2(APP_PAGE_NAME2)) {
                                val packageName = "com.facebook.lite"
                                val launchIntent = activity.packageManager?.getLaunchIntentForPackage(packageName)
                                launchIntent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                activity.startActivity(launchIntent)
                            } else {
                                // Neither package is enabled, so the resource message is shown
                                // instead of the literal text used by the outer else.
                                Toast.makeText(
                                    activity,
                                    activity.getString(R.string.facebook_not_install),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure while checking or launching ends here: it is logged and
                        // shown as the same resource toast.
                        FacebookUtils.logTest("openFacebook app exception: $e")
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.facebook_not_install),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(activity.applicationContext, "Facebook is not installed.", Toast.LENGTH_SHORT).show()
                }
            }
            4 -> {
                // Opens the subscription screen when online
                val activity = result as Activity
                // Navigation happens only when the network check passes. The subscription screen
                // receives FROM_DASHBOARD = true in its bundle.
                if (FacebookUtils.isNetworkAvailable(activity)) {
                    val bundle = Bundle().apply { putBoolean("FROM_DASHBOARD", true) }
                    fragment.findNavController().navigate(
                        R.id.action_dashboard_fragment_to_subscriptionFragment,
                        bundle
                    )
                } else {
                    val context = activity.applicationContext
                    val message = fragment.getString(R.string.text_internet_issue)
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            }
            5 -> {
                // Shows the pending shared link, then posts a delayed task
                val copyToClipboard = result as Boolean
                if (copyToClipboard) {
                    // This repository event is sent whenever the flag is true, before the link
                    // checks and whether or not a link is shown.
                    fragment.repository.copytoclipboard.interact(true)
                    try {
                        val context = fragment.requireContext()
                        // The link is shown only when it is non-blank after trimming, passes
                        // isValidLink and is not the literal text "null". Afterwards the clipboard
                        // gets an empty string and lastSharedUrl is cleared, so the same link is
                        // not offered twice.
                        if (fragment.lastSharedUrl.toString().trim() != "" && FacebookUtils.isValidLink(fragment.lastSharedUrl) && fragment.lastSharedUrl != "null") {
                            fragment.showDialog(fragment.lastSharedUrl)
                            FacebookUtils.copyPostLink(context, "")
                            fragment.lastSharedUrl = ""
                        }
                        // DashboardTask id 19 runs on the main thread 1500 ms later, even when no
                        // link was shown. If requireContext throws on a detached fragment, both
                        // the dialog and this post are skipped silently.
                        Handler(Looper.getMainLooper()).postDelayed(
                            DashboardTask(fragment, 19),
                            1500
                        )
                    } catch (e: Exception) {
                        // ignore
                    }
                }
            }
            6 -> {
                try {
                    // This branch only schedules DashboardTask id 20 on the main looper after 1500
                    // ms; the result is not read.
                    Handler(Looper.getMainLooper()).postDelayed(
                        DashboardTask(fragment, 20),
                        1500
                    )
                } catch (e: Exception) {
                    // ignore
                }
            }
            7 -> {
                // Checks a copied link and remembers it if it is new
                val copiedUrl = result as String?
                if (copiedUrl != null) {
                    Log.e("DEBUG_TAG", "checkCopiedLink copyUrl $copiedUrl")
                    if (copiedUrl != "") {
                        var mLink = copiedUrl
                        Log.e("DEBUG_TAG", "checkCopiedLink mLink before $mLink")
                        // Keeps only the part from the first "https://" on
                        if (mLink.contains("https://")) {
                            mLink = copiedUrl.substringAfter("https://")
                            mLink = "https://$mLink"
                        }
                        Log.e("DEBUG_TAG", "checkCopiedLink mLink after $mLink")
                        // lastSharedUrl is set before the checks below. Branch 5 or 27 can
                        // therefore still show this link when the dialog here is skipped because a
                        // thumbnail fetch is running.
                        fragment.lastSharedUrl = mLink
                        // While the repository reports a thumbnail fetch in progress, nothing else
                        // happens for this link.
                        if (!fragment.repository.isThumbnailFetching) {
                            // copiedUrl is already non-empty, so mLink is never empty. Only the
                            // literal "null" sends control to the else, which clears
                            // lastSharedUrl.
                            if (mLink.length > 0 && mLink != "" && mLink != "null") {
                                Log.e("DEBUG_TAG", "onResume link :: $mLink")
                                if (FacebookUtils.isValidLink(mLink)) {
                                    // The dialog appears only when the link differs from the
                                    // stored lastCopiedLink. Setting LinkCopied to true also stops
                                    // branch 26 from offering the rating dialog.
                                    if (mLink != fragment.tinyDb.getString("lastCopiedLink")) {
                                        fragment.tinyDb.putBoolean("LinkCopied", true)
                                        fragment.tinyDb.putString("lastCopiedLink", mLink)
                                        Log.e("DEBUG_TAG", "onResume new link available")
                                        // Posting to the root view defers the dialog to a later
                                        // main-thread message. With no view, the link is still
                                        // recorded but no dialog appears.
                                        fragment.view?.post { fragment.showDialog(mLink) }
                                    }
                                }
                            } else {
                                fragment.lastSharedUrl = ""
                            }
                        }
                    }
                }
            }
            8 -> {
                // Starts the in-app update check once
                val mainActivity = fragment.requireActivity() as? MainActivity
                // isActive is a run-once guard set before any work, so even a failed attempt is
                // not repeated while the flag stays true. A host that is not a MainActivity skips
                // the branch entirely.
                if (mainActivity != null && !mainActivity.isActive) {
                    mainActivity.isActive = true
                    try {
                        // A new update manager replaces any stored one. Its info task reports
                        // success to MainActivityCallback id 0, and updateListener is registered
                        // on the same manager.
                        mainActivity.appUpdateManager = AppUpdateManagerFactory.create(mainActivity.appContext)
                        Log.e("checkupdate", "checkForUpdate: called mAppUpdateManager ${mainActivity.appUpdateManager}")
                        val appUpdateInfoTask = mainActivity.appUpdateManager?.appUpdateInfo
                        if (appUpdateInfoTask != null) {
                            val onUpdateInfo = MainActivityCallback(mainActivity, 0)
                            appUpdateInfoTask.addOnSuccessListener { onUpdateInfo(it) }
                        }
                        mainActivity.appUpdateManager?.registerListener(mainActivity.updateListener)
                    } catch (e: IntentSender.SendIntentException) {
                        Log.e("CHECK_EXCEPTION", "SendIntentException in checkAppUpdate: ${e.message}")
                    } catch (e: Exception) {
                        Log.e("CHECK_EXCEPTION", "Exception in checkAppUpdate: ${e.message}")
                    }
                }
            }
            9 -> {
                // Clears the dialog state and records the first-launch key as true in every case.
                // MainActivity's exit routine runs only when the flag is true.
                val handledFirstLaunch = result as Boolean
                fragment.mainViewModel.resetDialogState()
                fragment.mainViewModel.adManager.saveBoolean(AppConstants.firstLaunchKey, true)
                if (handledFirstLaunch) {
                    (fragment.activity as? MainActivity)?.updateValuesAndExitActivity()
                }
            }
            10 -> {
                // Same steps as branch 9, driven by a differently named flag.
                val isFirstTime = result as Boolean
                fragment.mainViewModel.resetDialogState()
                fragment.mainViewModel.adManager.saveBoolean(AppConstants.firstLaunchKey, true)
                if (isFirstTime) {
                    (fragment.activity as? MainActivity)?.updateValuesAndExitActivity()
                }
            }
            11 -> {
                // Resets the app state and closes the app
                val handledFirstLaunch = result as Boolean
                if (handledFirstLaunch) {
                    // isAboutToExit is set to true here and back to false after the resets. It
                    // stays true only if a step in between throws, which ends the branch before
                    // the reset.
                    fragment.tinyDb.putBoolean("isAboutToExit", true)
                    val repository = fragment.repository
                    // Each ad event and the indicator receive null, and the shared adView
                    // reference is dropped before the repository resets its pending ads.
                    repository.interstitialAdSuccess.interact(null)
                    repository.nativeAdSuccess.interact(null)
                    repository.bannerAdSuccess.interact(null)
                    fragment.mainViewModel.indicatorMutableData.interact(null)
                    FacebookUtils.adView = null
                    repository.resetPendingAds()
                    fragment.tinyDb.putString("lastUsedURL", "")
                    // OpenAppInitDone is stored as false and AppExit as true. lastUsedURL was
                    // emptied just before.
                    fragment.tinyDb.putBoolean("OpenAppInitDone", false)
                    fragment.tinyDb.putBoolean("AppExit", true)
                    fragment.tinyDb.putBoolean("isAboutToExit", false)
                    FacebookUtils.logTest("onBackPressedCallback updateValuesAndExitActivity exitDialog 1 ${fragment.context}")
                    try {
                        // finishAffinity runs only when the fragment's context or its base context
                        // is an Activity. Otherwise nothing closes, and the stored flags above
                        // stay written.
                        val wrapper = fragment.context as? ContextWrapper
                        // Only one level of base context is checked. A context wrapped twice
                        // around the Activity yields null, and finishAffinity is skipped.
                        val activity = wrapper as? Activity ?: wrapper?.baseContext as? Activity
                        activity?.finishAffinity()
                    } catch (e: Exception) {
                        // ignore
                    }
                }
            }
            12 -> {
                // Logs out every browser child fragment
                val childFragments = fragment.childFragmentManager.fragments
                // childFragmentManager lists only direct children, so a BrowserFragment nested
                // deeper is not logged out.
                for (fragmentItem in childFragments) {
                    if (fragmentItem is BrowserFragment) {
                        fragmentItem.logout()
                    }
                }
            }
            13 -> {
                // Loads the exit interstitial when online, otherwise marks it for later
                val activity = result as Activity
                val isNetworkAvailable = FacebookUtils.isNetworkAvailable(activity.applicationContext)
                // When offline, isSheetShowing marks that the exit ad is still owed, and branch 19
                // loads it once the network returns.
                if (!isNetworkAvailable) {
                    fragment.isSheetShowing = true
                }
                // Example: online with the flag false, the ad loads now. Online with the flag
                // already true, loading is left to branch 19.
                if (!fragment.isSheetShowing && FacebookUtils.isNetworkAvailable(activity.applicationContext)) {
                    DashboardFragment.loadExitInterstitial(fragment)
                }
            }
            14 -> {
                // Shows the rating dialog
                val activity = result as Activity
                // DashboardActionRunner id 2 reaches the rating view through ActivityDialogHolder
                // with id 0, together with this dialog and activity.
                val loadNativeViewRunner = DashboardActionRunner(fragment, 2)
                val dialog = Dialog(activity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(true)
                dialog.setContentView(R.layout.first_time_rating_dialog_layout)
                val ratingView = dialog.findViewById<DragRatingView>(R.id.ratingBar)
                val later = dialog.findViewById<TextView>(R.id.tvLater)
                val exit = dialog.findViewById<TextView>(R.id.tvExit)
                val thumb_icon = dialog.findViewById<ImageView>(R.id.thumb_icon)
                // The thumb icon is raised above its siblings so it draws on top inside the dialog
                // layout.
                thumb_icon?.bringToFront()
                // Set the "Later" button click listener
                later?.setOnClickListener {
                    // "Later" only closes the dialog and leaves the activity running.
                    dialog.dismiss()
                }
                // Set the "Exit" button click listener
                exit?.setOnClickListener {
                    // "Exit" closes the dialog and then finishes the host activity.
                    dialog.dismiss()
                    activity.finish()
                }
                // The rating starts at zero each time the dialog is built. The views are looked up
                // with ?. so a missing id skips that step.
                ratingView?.setRating(0f)
                ratingView?.callback = ActivityDialogHolder(activity, dialog, loadNativeViewRunner, 0)
                // A transparent window background means only the layout's own shape is visible.
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                if (!dialog.isShowing) {
                    dialog.show()
                }
                fragment.mainViewModel.triggerMapInApp()
            }
            15 -> {
                // Shows the exit interstitial if ready, otherwise the exit dialog
                val activity = result as Activity
                try {
                    FacebookUtils.logTest("onBackPressedCallback showExitAds activity ${fragment.activity}")
                    // All four conditions must hold: the isAboutToExit flag, an exit ad from
                    // branch 2, an attached activity, and an interstitialDialog that exists and is
                    // not showing. A null interstitialDialog compares as null rather than false,
                    // so it leads to the exit dialog.
                    if (fragment.tinyDb.getBoolean("isAboutToExit") && AppConstants.secondInterstitialAd != null && fragment.activity != null && fragment.interstitialDialog?.isShowing == false) {
                        // The cast expects a MainActivity host. Any other host throws here, and
                        // the outer catch only logs it.
                        val activityCasted = fragment.activity as MainActivity
                        FacebookUtils.logTest("adMobExtensionFunctionExit showExitAds")
                        // The app-open flag is raised before show, so the app-open manager sees
                        // the interstitial as showing.
                        AppOpenManager.isAppOpenAdShowing = true
                        AppConstants.secondInterstitialAd?.show(activityCasted)
                    } else {
                        fragment.showExitDialog()
                        FacebookUtils.logTest("adMobExtensionFunctionExit showExitAds else")
                        Log.e("onBackPressedCallback", "showExitAds")
                    }
                } catch (e: Exception) {
                    Log.e("CHECK_EXCEPTION", "Exception in showExitAds: ${e.message}")
                }
            }
            16 -> {
                val partialDownloadCheckEvent = result as Boolean
                if (partialDownloadCheckEvent) {
                    fragment.repository.partialDownloadCheck.interact(true)
                    val pendingDownloads = fragment.tinyDb?.getPendingDownloads(AppConstants.inProgressDownloadsKey)
                    // The checking button changes only with zero pending downloads and the pager
                    // on page index 1. A null list gives null == 0, which is false, so nothing
                    // changes.
                    if (pendingDownloads?.size == 0 && (fragment.binding?.pagerView as androidx.viewpager2.widget.ViewPager2?)?.currentItem == 1) {
                        fragment.changeCheckingBtnState()
                    }
                }
            }
            17 -> {
                val downloadAgainClicked2 = result as Boolean
                if (downloadAgainClicked2) {
                    // Nothing happens for false; true repeats the fragment's download action.
                    fragment.onDownloadClicked()
                }
            }
            18 -> {
                // The observed value is not used
            }
            19 -> {
                // Loads the exit interstitial once the network is back
                val activity = result as Activity
                // Pairs with branch 13: the flag raised while offline is lowered here and the exit
                // ad is loaded, but only once the network check passes.
                if (fragment.isSheetShowing && FacebookUtils.isNetworkAvailable(activity)) {
                    fragment.isSheetShowing = false
                    DashboardFragment.loadExitInterstitial(fragment)
                }
            }
            20 -> {
                val v = fragment.view  // the fragment's root view
                // Task 21 is posted to the root view's queue. With no view, nothing is scheduled.
                v?.post(DashboardTask(fragment, 21))
            }
            21 -> {
                // The observed value is not used
            }
            22 -> {
                // The observed value is not used
            }
            23 -> {
                val downloadNowFlow = result as Boolean
                if (downloadNowFlow) {
                    // Only a true value starts the fragment's download-now flow.
                    fragment.onDownloadNowRequested()
                }
            }
            24 -> {
                // Shows the loaded interstitial after a download click
                try {
                    val finishAffinityEvent = result as Boolean
                    if (finishAffinityEvent) {
                        // Shows the ad stored by branch 0 when present and the fragment is
                        // attached, then sends true to the repository toast event and false to the
                        // view model toast event. Without an ad, rating scenario 1 is tried
                        // instead.
                        if (fragment.mainViewModel.adManager.interstitialAd != null && fragment.activity != null) {
                            val activityCasted = fragment.activity as MainActivity
                            fragment.mainViewModel.adManager.interstitialAd?.show(activityCasted)
                            fragment.repository.animateShowToast.interact(true)
                            fragment.mainViewModel.showAnimateToast.interact(false)
                        } else {
                            fragment.showRatingByScenario(1)
                        }
                        Log.e("RatingScenarioCheck", "Download Click Observed In Dashboard")
                    }
                } catch (e: Exception) {
                    // ignore
                }
            }
            25 -> {
                try {
                    val gotoRatingDialogForBack = result as Boolean
                    if (gotoRatingDialogForBack) {
                        FacebookUtils.logTest("HomeNativeBannerExperiment adHelperModel.pauseCountDownTimer()")
                        // The countdown timer is paused before any billing or ad work.
                        fragment.adHelper.pauseCountDownTimer()
                        try {
                            // When billing reports unavailable, DashboardCallback id 29 runs
                            // through runIfFragmentActive. Id 29 matches no branch, so that call
                            // ends in the else branch, which casts its result to Activity and may
                            // load a native ad.
                            if (!fragment.getBillingProcessorViewModel().isAvailable()) {
                                FacebookUtils.runIfFragmentActive(fragment, DashboardCallback(fragment, 29))
                            }
                        } catch (e: Exception) {
                            // ignore
                        }
                        // A new interstitial is sought only when none is stored on the ad manager.
                        if (fragment.mainViewModel.adManager.interstitialAd == null) {
                            DashboardFragment.showInterstitialIfEligible(fragment)
                        }
                        // The event is answered with false after handling.
                        fragment.mainViewModel.gotoRatingDialogForBack.interact(false)
                    }
                } catch (e: Exception) {
                    // ignore
                }
            }
            26 -> {
                val ratingScenarioCheckEvent = result as Boolean
                if (ratingScenarioCheckEvent) {
                    Log.e("RatingScenarioCheck", "Splash Fail Observed In Dashboard")
                    // LinkCopied, set by branch 7, suppresses rating scenario 0. The event is set
                    // back to false either way.
                    if (!fragment.tinyDb.getBoolean("LinkCopied")) {
                        fragment.showRatingByScenario(0)
                    }
                    fragment.mainViewModel.onRatingScenarioCheck.interact(false)
                }
            }
            27 -> {
                // Shows the pending shared link, then posts a delayed task
                val copyToClipboard = result as Boolean
                // Same steps as branch 5, except the delayed task is DashboardTask id 23 instead
                // of 19.
                if (copyToClipboard) {
                    fragment.repository.copytoclipboard.interact(true)
                    try {
                        val context = fragment.requireContext()
                        if (fragment.lastSharedUrl.toString().trim() != "" && FacebookUtils.isValidLink(fragment.lastSharedUrl) && fragment.lastSharedUrl != "null") {
                            fragment.showDialog(fragment.lastSharedUrl)
                            FacebookUtils.copyPostLink(context, "")
                            fragment.lastSharedUrl = ""
                        }
                        Handler(Looper.getMainLooper()).postDelayed(
                            DashboardTask(fragment, 23),
                            1500
                        )
                    } catch (e: Exception) {
                        // ignore
                    }
                }
            }
            28 -> {
                try {
                    // Like branch 6, but schedules DashboardTask id 24.
                    Handler(Looper.getMainLooper()).postDelayed(
                        DashboardTask(fragment, 24),
                        1500
                    )
                } catch (e: Exception) {
                    // ignore
                }
            }
            else -> {
                // Loads the bottom native ad according to the remote strategy
                val activity = result as Activity
                // Offline calls do nothing.
                if (FacebookUtils.isNetworkAvailable(activity)) {
                    FacebookUtils.logTest("DownloadNativeBannerExperiment loadBottomNativeAd call")
                    val repository = fragment.repository
                    // Example: with nativeBannerRemote null, the strategy reads null, which is not
                    // 2 and not 0, so the "_new" unit id is loaded.
                    if (fragment.nativeBannerRemote?.strategy != 2) {
                        // Loading is skipped when a bottom-sheet native ad is already held or the
                        // quality sheet has already been requested.
                        if (repository.bottomSheetNativeAd.value == null && !repository.isQualitySheetRequested) {
                            if (fragment.nativeBannerRemote?.strategy == 0) {
                                repository.loadNativeAd(fragment.resources.getString(R.string.admob_Video_Quality_Native))
                            } else {
                                repository.loadNativeAd(fragment.resources.getString(R.string.admob_Video_Quality_Native_new))
                            }
                        }
                    } else {
                        FacebookUtils.logTest("DownloadNativeBannerExperiment loadBottomNativeAd strategy is 2 and call native")
                        try {
                            // Only adSequence 0 loads anything. Any other value, or a null remote,
                            // leaves the branch without a request.
                            if (fragment.nativeBannerRemote?.adSequence == 0) {
                                val nativeRefresh = fragment.nativeBannerRemote?.refresh?.nativeRefresh
                                // A null nativeRefresh makes !! throw. The catch swallows it, so
                                // no ad is requested.
                                if (nativeRefresh!!.toRefresh) {
                                    repository.loadNativeAd(fragment.resources.getString(R.string.admob_Video_Quality_Native_Refresh))
                                } else {
                                    repository.loadNativeAd(fragment.resources.getString(R.string.admob_Video_Quality_Native_Notrefresh))
                                }
                            }
                        } catch (e: Exception) {
                            // ignore
                        }
                    }
                }
            }
        }
    }
}
