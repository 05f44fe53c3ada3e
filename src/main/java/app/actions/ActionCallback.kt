/*
 * Routes callbacks from downloads, ads, language screens, the browser sheet, the splash screen and
 * dialogs through one function object. The integer kind picks a handler, and the two stored
 * arguments supply the objects that handler works on. invoke(Any?) casts the incoming value
 * according to kind and forwards it to a typed helper: the Throwable overload, runForActivity,
 * onItemsChanged, selectByName or onViewClicked. Each helper switches on kind again, so the kind,
 * the argument types and the incoming value must agree, or a cast throws ClassCastException. Some
 * branches build further ActionCallback instances (kinds 20 and 25) and hand them to other
 * components, so one handler feeds the next.
 */
package app.actions

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.media.MediaScannerConnection
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.databinding.FragmentSelectLanguageBinding
import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.entities.ResolutionTypeDetail
import video.downloader.save.video.social.media.models.enums.AdPlacement
import video.downloader.save.video.social.media.utils.ads.RemoteAdDetails
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment
import video.downloader.save.video.social.media.view.fragments.home.InsideSettingLanguageFragment
import video.downloader.save.video.social.media.view.fragments.language.GenericModel
import video.downloader.save.video.social.media.view.fragments.language.LanguageFragment
import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment
import ads.common.AppConstants
import ads.common.DialogActionLambda
import ads.common.FacebookUtils
import app.callbacks.AdViewAttacher
import ads.loader.NativeAdHolder
import app.adapters.OptionsAdapter
import app.ads.callbacks.ActivityActions
import app.ads.callbacks.DashboardTask
import app.ads.callbacks.DownloadFragment
import app.ads.callbacks.DownloadListFragment
import app.ads.callbacks.DownloadServiceStarter
import app.ads.callbacks.LanguageNativeAdCallback
import app.ads.callbacks.DashboardCallback
import app.ads.callbacks.ReloadRunnable
import app.ads.callbacks.ShowNativeAdAction
import app.browser.BottomSheetMenuFragment
import app.browser.BrowserBottomSheet
import ads.callbacks.DownloadListAdapter
import video.downloader.save.video.social.media.models.DownloadListItem
import video.downloader.save.video.social.media.models.entities.VideoInfo
import app.splash.SplashAction
import app.splash.SplashCallback
import app.util.FragmentRunnable
import app.util.DispatchClickListener
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import java.lang.ref.WeakReference

/**
 * Single-argument callback shared by many call sites; [kind] selects what it does
 * with [firstArg] and [secondArg].
 */
@Suppress("UNCHECKED_CAST")
class ActionCallback(
    val kind: Int,
    val firstArg: Any?,
    val secondArg: Any?
) : Lambda<Unit>(1), (Any?) -> Unit {

    /**
     * Entry point for every kind. Kinds 11 and 23 are handled inline, and kind 9 ignores p1. Any
     * kind without its own case falls through to runForActivity, whose else branch loads the
     * splash interstitial, so such kinds need p1 to be an Activity.
     */
    override fun invoke(p1: Any?) {
        when (kind) {
            // Casting to Throwable? makes Kotlin pick the more specific invoke(Throwable?)
            // overload, so this is a call to that overload and not a recursive call to this
            // method.
            4, 6 -> invoke(p1 as Throwable?)
            8 -> onViewClicked(p1 as View)

            // Kind 9 passes the list stored in secondArg to the function stored in firstArg and
            // discards the result. The value passed to invoke is not used.
            9 -> (firstArg as (Any?) -> Any?).invoke(secondArg as ArrayList<*>)

            // Kind 10 goes to the else branch of onViewClicked, which dismisses the delete dialog.
            10 -> onViewClicked(p1 as View)

            // Kind 11 receives the VideoInfo extracted by the browser sheet. It shows either the
            // private-video dialog or the download sheet.
            11 -> {
                fun onVideoInfo(videoInfo: VideoInfo) {
                    val browserFragment = firstArg as BrowserBottomSheet
                    browserFragment.dismissLoadingDialog()
                    // The private-video dialog shows only when both links are null and the current
                    // URL lacks "reel". The match is case-sensitive. Example: both links null on a
                    // URL containing "reel" still takes the download-sheet branch.
                    if (videoInfo.hdUrl == null && videoInfo.url == null &&
                        !AppConstants.currentUrl.contains("reel", false)
                    ) {
                        // secondArg must be a CoroutineScope. The dialog is launched on
                        // Dispatchers.Main because this callback may arrive on another thread.
                        val coroutineScope = secondArg as CoroutineScope
                        coroutineScope.launch(Dispatchers.Main) {
                            browserFragment.showPrivateVideoDialog()
                        }
                    } else {
                        // A non-empty playable URL already held by the sheet replaces whatever URL
                        // the extraction produced.
                        if (browserFragment.playableUrl != "") videoInfo.url =
                            browserFragment.playableUrl
                        val title = videoInfo.title
                        if (title != null) title == ""
                        Log.e("BrowserSheetTest", "Opening downloadDialogBottomSheet")
                        // The timestamp is stored as the decimal string of epoch milliseconds.
                        videoInfo.timestamp = System.currentTimeMillis().toString()
                        browserFragment.viewModel.selectedVideoInfo = videoInfo
                        // postValue is safe from any thread, but LiveData keeps only the latest
                        // posted value before the main thread runs. Observers of
                        // downloadSheetShown open the sheet using the selectedVideoInfo set just
                        // above.
                        browserFragment.viewModel.downloadSheetShown.postValue(true)
                        FacebookUtils.runIfFragmentActive(
                            browserFragment,
                            DialogActionLambda.INSTANCE
                        )
                    }
                }
                onVideoInfo(p1 as VideoInfo)
            }

            // Kinds 12 to 17 need an Activity for resources, permissions, network checks or ad
            // loading.
            12, 13, 14, 15, 16, 17 -> runForActivity(p1 as Activity)
            // Kind 18 toggles the download list's empty state, and kind 19 restarts the current
            // download when the list grows.
            18, 19 -> onItemsChanged(p1 as List<*>)
            // Kind 20 receives the tapped language name from OptionsAdapter on the settings
            // language screen.
            20 -> selectByName(p1 as String)
            21, 22 -> runForActivity(p1 as Activity)
            // Kind 23 observes the language-screen native ad. A non-null ad is shown through a
            // kind-25 callback passed to runIfFragmentActive, which must supply that callback with
            // an Activity.
            23 -> {
                fun bindLanguageNativeAd(nativeAd: NativeAd?) {
                    val s = "langNativeAD observer $nativeAd"
                    Log.e("splashAds", s)
                    val languageAdViews = firstArg as FragmentSelectLanguageBinding
                    // The shimmer is stopped in both branches. A null ad also hides the ad
                    // card.
                    if (nativeAd != null) {
                        (languageAdViews.adShimmer as ShimmerFrameLayout?)?.stopShimmer()
                        val languageFragment = secondArg as LanguageFragment
                        try {
                            // If building or scheduling the kind-25 callback throws, the exception
                            // is dropped. The shimmer stays stopped and no ad is shown.
                            val a4 = ActionCallback(25, languageFragment, nativeAd)
                            FacebookUtils.runIfFragmentActive(languageFragment, a4)
                        } catch (_: Exception) {
                        }
                    } else {
                        val b = languageAdViews.adCard as CardView?
                        if (b != null) b.visibility = View.GONE
                        (languageAdViews.adShimmer as ShimmerFrameLayout?)?.stopShimmer()
                    }
                }
                bindLanguageNativeAd(p1 as NativeAd?)
            }

            // Kind 24 is the onboarding language screen's counterpart of kind 20. It records the
            // position in LanguageFragment.selectedPosition.
            24 -> selectByName(p1 as String)
            // Kind 25 shows the native ad carried in secondArg on the LanguageFragment held in
            // firstArg.
            25 -> runForActivity(p1 as Activity)
            else -> runForActivity(p1 as Activity)
        }
    }

    /**
     * The throwable argument is ignored. Kind 4 cancels both the CancellationSignal and the Job.
     * Kind 6 unlocks the Mutex with the owner in secondArg; kotlinx Mutex throws
     * IllegalStateException if that owner does not hold the lock.
     */
    fun invoke(e2: Throwable?) {
        when (kind) {
            4 -> {
                (firstArg as CancellationSignal).cancel()
                (secondArg as Job).cancel(null)
            }

            else -> (firstArg as Mutex).unlock(secondArg)
        }
    }

    /**
     * Second dispatch on kind for handlers that need an Activity. Kinds not listed here, including
     * any unknown kind, reach the splash-interstitial branch.
     */
    fun runForActivity(activity: Activity) {
        when (kind) {
            12 -> {
                // Asks the media scanner to index the single file path in firstArg, with null MIME
                // types so the type is inferred. The bottom sheet is dismissed at once, without
                // waiting for the empty completion listener.
                fun scanFileAndDismiss(activity: Activity) {
                    val videoItem = firstArg as String
                    MediaScannerConnection.scanFile(
                        activity, arrayOf(videoItem), null,
                        { _, _ -> }
                    )
                    (secondArg as BottomSheetMenuFragment).dismiss()
                }
                scanFileAndDismiss(activity)
            }

            13 -> {
                fun padAboveNavigationBar(activity: Activity) {
                    val resources = activity.resources
                    // getIdentifier returns 0 when the platform dimension is absent, which leaves
                    // the extra padding at 0.
                    val identifier = resources.getIdentifier(
                        "navigation_bar_height",
                        "dimen",
                        "android"
                    )
                    // Example: a 48dp navigation bar at density 3 gives 144 px, so the bottom
                    // padding becomes 194 px; without the dimension it is 50 px.
                    var d = 0
                    if (identifier > 0) d =
                        resources.getDimensionPixelSize(identifier)
                    (secondArg as View).setPadding(0, 0, 0, d + 50)
                }
                padAboveNavigationBar(activity)
            }

            14 -> {
                // Kind 14. When media permissions are granted, it shows the dialog for the link
                // held in the ObjectRef and calls copyPostLink with an empty string. Otherwise it
                // schedules DashboardTask kind 18 and requests permissions with DashboardCallback
                // kinds 27 and 28.
                fun showLinkDialogOrAskPermissions(activity: Activity) {
                    val dashboardFragment = firstArg as DashboardFragment
                    val ref = secondArg as Ref.ObjectRef<*>
                    if (FacebookUtils.hasMediaPermissions(activity, false)) {
                        dashboardFragment.showDialog(ref.element as String)
                        FacebookUtils.copyPostLink(activity, "")
                        return
                    }
                    // A null binding means the dashboard view is gone. In that case neither the
                    // delayed task nor the permission request is started.
                    if (dashboardFragment.binding == null) return
                    // The task runs on the main looper 1500 ms later, whatever the outcome of the
                    // permission request.
                    Handler(Looper.getMainLooper()).postDelayed(
                        DashboardTask(dashboardFragment, 18), 1500L
                    )
                    val s = ref.element as String?
                    val s2 = "show permission $s"
                    Log.e("DEBUG_TAG", s2)
                    FacebookUtils.requestMediaPermissions(
                        activity,
                        FacebookUtils.permissions,
                        DashboardCallback(dashboardFragment, 27),
                        DashboardCallback(dashboardFragment, 28)
                    )
                }
                showLinkDialogOrAskPermissions(activity)
            }

            15 -> {
                // Kind 15 starts or resumes a download from DownloadFragment. The item in
                // secondArg decides between a fresh notification id and the stored one.
                fun downloadFile(activity: Activity) {
                    val downloadFragment = firstArg as DownloadFragment
                    val fragment =
                        (downloadFragment.requireActivity() as? MainActivity)?.getCurrentNavFragment()
                    // The toast shows only when offline and the current navigation fragment is
                    // known and is not the splash screen. When offline with no known fragment, or
                    // on splash, the download path still runs.
                    if (!FacebookUtils.isNetworkAvailable(activity) && fragment != null && fragment !is SplashFragment) {
                        Toast.makeText(
                            activity.applicationContext,
                            activity.getString(R.string.text_internet_issue),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Log.e("TAG", "downloadFile: ")
                        val x1 = "databaseDownloadItem isServiceRunning "
                        Log.e("issueTracing", x1)
                        val databaseDownloadItem = secondArg as DownloadItem
                        val x2 =
                            "databaseDownloadItem filename ${databaseDownloadItem.filename} id ${databaseDownloadItem.progress} "
                        Log.e("issueTracing", x2)
                        val x3 =
                            "databaseDownloadItem progress ${databaseDownloadItem.progress} total ${databaseDownloadItem.total} "
                        Log.e("issueTracing", x3)
                        val mSharedPreferencesManager = downloadFragment.sharedPrefs
                        val mHomeViewModel = databaseDownloadItem.id
                        var existingId: Int
                        // Zero progress and zero total mark an item that has never started. Any
                        // other values are treated as a resumed download whose notification id was
                        // saved earlier.
                        if (databaseDownloadItem.progress == 0L && databaseDownloadItem.total == 0L) {
                            downloadFragment.homeViewModel.downloadStarted.postValue(true)
                            // The generator is seeded with the current millisecond, so two calls
                            // in the same millisecond draw the same id. The id is in 3..999, so it
                            // never equals the -1 sentinel nor the foreground id 2.
                            existingId = ForegroundService.newNotificationId()
                            val resolution = downloadFragment.downloadViewModel.initialResolution
                            val detail = ResolutionTypeDetail(mHomeViewModel, resolution)
                            // This is a read-modify-write of the stored list with no duplicate
                            // check. Starting the same item fresh twice appends two entries for
                            // its id.
                            val list = mSharedPreferencesManager.readResolutionTypeList()
                            list.add(detail)
                            mSharedPreferencesManager.saveResolutionTypeList(list)
                            val downloadViewModel = downloadFragment.downloadViewModel
                            val notificationId = existingId
                            val filename = databaseDownloadItem.filename
                            val link = databaseDownloadItem.link
                            // The id is saved asynchronously on Dispatchers.IO. The steps below do
                            // not wait for the save.
                            downloadViewModel.viewModelScope.launch(Dispatchers.IO) {
                                downloadViewModel.saveNotificationId(notificationId, filename, link)
                            }
                        } else {
                            // Looks up the notification id saved for this item. A result of -1
                            // means none was found, and a new id is drawn instead.
                            existingId =
                                mSharedPreferencesManager.getServiceNotificationId(
                                    databaseDownloadItem
                                )
                            val x4 =
                                "databaseDownloadItem existingId $existingId "
                            Log.e("issueTracing", x4)
                            if (existingId == -1) existingId = ForegroundService.newNotificationId()
                        }
                        if (existingId != -1) {
                            mSharedPreferencesManager.isDownloadWithInitialResolution(
                                mHomeViewModel
                            )
                            val downloadViewModel = downloadFragment.downloadViewModel.audioUrl
                            val factory =
                                downloadFragment.downloadViewModel.audioItem
                            Log.e("CHECK_AUDIO_URL", "Downaload Fragment: $downloadViewModel")
                            try {
                                val view = downloadFragment.view
                                // Posting to the fragment's view runs ReloadRunnable kind 1 on the
                                // main thread after the current frame. A null view posts nothing,
                                // and any exception is swallowed.
                                view?.post(ReloadRunnable(downloadFragment, 1))
                            } catch (_: Exception) {
                            }
                        } else {
                            activity.applicationContext
                        }
                    }
                }
                downloadFile(activity)
            }

            16 -> {
                // Kind 16. When remote config enables the ad and the network is up, it shows
                // either the download-screen native ad or an adaptive collapsible banner.
                fun loadDownloadListAd(activity: Activity) {
                    val adDetails = firstArg as RemoteAdDetails
                    if (adDetails.show && FacebookUtils.isNetworkAvailable(activity)) {
                        if (AppConstants.nativeAdIndex == 0) {
                            val downloadListFragment =
                                secondArg as DownloadListFragment
                            val d = downloadListFragment.tinyDb
                            val adPlacement = AdPlacement.Download_Screen_Native
                            // A missing map, a missing key, or a value of the wrong type throws
                            // and yields true. Example: {"Download_Screen_Native": false} leads to
                            // the native path, while an empty map leads to the banner path.
                            val adReqInfoMap: Boolean? = try {
                                (d?.getHashMap("adReqInfoMap") as HashMap<String, Boolean>)[adPlacement.name]!!
                            } catch (_: Exception) {
                                true
                            }
                            // The native ad is requested only when the global native index is 0
                            // and the stored flag is false. Every other case falls through to the
                            // banner below.
                            if (!adReqInfoMap!!) {
                                val b =
                                    downloadListFragment.findCachedViewById(R.id.downloadlist_ad_container) as ConstraintLayout?
                                b?.visibility = View.VISIBLE
                                val b3 = downloadListFragment.binding?.includedLayout
                                if (b3 != null) {
                                    (b3.listAd2Shimmer as ShimmerFrameLayout?)?.visibility = View.VISIBLE
                                    (b3.adMobNativeView as NativeAdView?)?.visibility = View.GONE
                                }
                                val constraintLayout =
                                    downloadListFragment.findCachedViewById(R.id.downloadlist_ad_container) as ConstraintLayout
                                // Requires the fragment to be attached. With a null context the !!
                                // throws NullPointerException.
                                val retryText = downloadListFragment.context
                                    ?.getString(R.string.admob_Download_Screen_Native)!!
                                val nativeAdHolder = NativeAdHolder(
                                    constraintLayout,
                                    retryText,
                                    AdPlacement.Download_Screen_Native,
                                    downloadListFragment
                                )
                                val retryText2 = downloadListFragment.context
                                    ?.getString(R.string.admob_Download_Screen_Native).toString()
                                // NativeAdHolder receives the remote priority and the global
                                // fallback setting. It is given the same ad unit string again as
                                // its retry text.
                                nativeAdHolder.handlePriority(
                                    adDetails.priority,
                                    AppConstants.nativeAdFallback, retryText2
                                )
                                return
                            }
                        }
                        val count = secondArg as DownloadListFragment
                        val b3 = count.binding?.includedLayout
                        if (b3 != null) {
                            // The banner is requested only when the included layout and its banner
                            // container both exist.
                            val bannerContainer = b3.bannerContainer as FrameLayout?
                            if (bannerContainer != null) {
                                FacebookUtils.logTest("DownloadListFragment banner ads request send")
                                count.context?.applicationContext
                                val adSize = FacebookUtils.getAdaptiveAdSize(
                                    activity,
                                    bannerContainer
                                )
                                val retryText2 = count.context
                                    ?.getString(R.string.admob_Download_Collapse_Banner).toString()
                                // AdViewAttacher kind 24 wraps the container so the loaded banner
                                // can be attached to it.
                                FacebookUtils.loadBannerAd(
                                    activity,
                                    adSize, retryText2, AdViewAttacher(bannerContainer, 24), "admob_Download_Collapse_Banner"
                                )
                            }
                        }
                    }
                }
                loadDownloadListAd(activity)
            }

            17 -> {
                // Kind 17 mirrors kind 15 for DownloadListFragment. It packages the notification
                // id, item, resolution flag and audio data into a DownloadListItem and hands it to
                // DownloadServiceStarter.
                fun downloadFile(activity: Activity) {
                    val downloadListFragment = firstArg as DownloadListFragment
                    val fragment =
                        (downloadListFragment.activity as? MainActivity)?.getCurrentNavFragment()
                    if (!FacebookUtils.isNetworkAvailable(activity) && fragment != null && fragment !is SplashFragment) {
                        Toast.makeText(
                            activity.applicationContext,
                            activity.getString(R.string.text_internet_issue),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        val adapter = DownloadListItem()
                        Log.e(downloadListFragment.logTag, "downloadFile: ")
                        val systemService = downloadListFragment.activity?.applicationContext
                            ?.getSystemService("activity")
                        // On current Android versions getRunningServices lists only this app's
                        // services, which is enough to detect ForegroundService. The result is
                        // used only for the log below.
                        val runningServices =
                            (systemService as ActivityManager).getRunningServices(Int.MAX_VALUE)
                        val iterator = runningServices.iterator()
                        var isServiceRunning = false
                        while (iterator.hasNext()) {
                            val info = iterator.next()
                            // A running service is recognised by comparing fully qualified class
                            // names.
                            if (ForegroundService::class.java.name == info.service.className) {
                                isServiceRunning = true
                                break
                            }
                        }
                        val x1 = "databaseDownloadItem isServiceRunning "
                        Log.e("issueTracing", "$x1$isServiceRunning ")
                        val downloadItem = secondArg as DownloadItem
                        val x2 =
                            "databaseDownloadItem filename ${downloadItem.filename} id ${downloadItem.progress} "
                        Log.e("issueTracing", x2)
                        val x3 =
                            "databaseDownloadItem progress ${downloadItem.progress} total ${downloadItem.total} "
                        Log.e("issueTracing", x3)
                        val mSharedPreferencesManager = downloadListFragment.sharedPreferencesManager
                        val mHomeViewModel = downloadItem.id
                        var existingId: Int
                        // A fresh item posts downloadStarted on the shared view model, draws a new
                        // id, and records the initial resolution, as in kind 15.
                        if (downloadItem.progress == 0L && downloadItem.total == 0L) {
                            downloadListFragment.sharedViewModel.downloadStarted.postValue(true)
                            existingId = ForegroundService.newNotificationId()
                            val resolution = downloadListFragment.viewModel.initialResolution
                            val detail = ResolutionTypeDetail(mHomeViewModel, resolution)
                            val list = mSharedPreferencesManager.readResolutionTypeList()
                            list.add(detail)
                            mSharedPreferencesManager.saveResolutionTypeList(list)
                            val viewModel = downloadListFragment.viewModel
                            val notificationId = existingId
                            val filename = downloadItem.filename
                            val link = downloadItem.link
                            viewModel.viewModelScope.launch(Dispatchers.IO) {
                                viewModel.saveNotificationId(notificationId, filename, link)
                            }
                        } else {
                            existingId =
                                mSharedPreferencesManager.getServiceNotificationId(downloadItem)
                            val x4 =
                                "databaseDownloadItem existingId $existingId "
                            Log.e("issueTracing", x4)
                            // If no saved id is found, a new id is drawn instead of aborting the
                            // download.
                            if (existingId == -1) existingId = ForegroundService.newNotificationId()
                        }
                        if (existingId != -1) {
                            adapter.notificationId = existingId
                            adapter.downloadItem = downloadItem
                            // The initial-resolution flag is read back from the list saved above
                            // for this item's id.
                            adapter.initialResolution =
                                mSharedPreferencesManager.isDownloadWithInitialResolution(
                                    mHomeViewModel
                                )
                            adapter.audioUrl = downloadListFragment.viewModel.audioUrl
                            adapter.audioItem = downloadListFragment.viewModel.audioItem
                            Log.e("CHECK_AUDIO_URL", "Downaload ListFragment: ${adapter.audioUrl}")
                            try {
                                val view = downloadListFragment.view
                                // The lambda runs on the main thread after the current frame.
                                // runIfFragmentActive receives the starter together with the
                                // fragment. With a null view nothing is posted.
                                view?.post { FacebookUtils.runIfFragmentActive(downloadListFragment, DownloadServiceStarter(downloadListFragment, adapter)) }
                            } catch (_: Exception) {
                            }
                            return
                        }
                        activity.applicationContext
                    }
                }
                downloadFile(activity)
            }

            21 -> {
                // Kind 21 sets up the settings language screen. It optionally requests a native
                // ad, then builds the language list with the stored choice preselected and wires
                // the confirm button.
                fun loadLanguageNativeAd(activity: Activity) {
                    val languageSelectionFragment =
                        firstArg as InsideSettingLanguageFragment
                    languageSelectionFragment.isReady = false
                    val tinyDB = languageSelectionFragment.entryPoint.adManager.tinyDb
                    val string = AppConstants.purchasedKey
                    // A native ad is requested only when the purchase flag is unset, the network
                    // is up and remote config allows this ad. In every other case the ad card
                    // is hidden and the shimmer is stopped.
                    val z = !tinyDB.getBoolean(string)
                    if (z && FacebookUtils.isNetworkAvailable(activity) && languageSelectionFragment.entryPoint.adManager.isLanguageInsideNative) {
                        val s =
                            languageSelectionFragment.resources
                                .getString(R.string.admob_Inside_Language_Screen_Native)
                        try {
                            if (!languageSelectionFragment.isReady) {
                                Log.e("splashAds", "language native ad called")
                                (languageSelectionFragment.findCachedView(R.id.ad_shimmer) as ShimmerFrameLayout?)?.startShimmer()
                                val context = languageSelectionFragment.context
                                // isReady is set before the load starts, so a second call made
                                // before the flag is reset skips the request. With a null context,
                                // no request is made even though the flag is set.
                                languageSelectionFragment.isReady = true
                                // LanguageNativeAdCallback kinds 0 and 1 receive the load outcome
                                // from loadNativeAd.
                                if (context != null) FacebookUtils.loadNativeAd(
                                    context,
                                    s,
                                    "Language_screen_native",
                                    LanguageNativeAdCallback(languageSelectionFragment, 0),
                                    LanguageNativeAdCallback(languageSelectionFragment, 1),
                                    ActivityActions.IGNORE_BOOLEAN
                                )
                            } else {
                                languageSelectionFragment.context
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        (languageSelectionFragment.findCachedView(R.id.language_nav_ad) as CardView?)?.visibility =
                            View.GONE
                        (languageSelectionFragment.findCachedView(R.id.ad_shimmer) as ShimmerFrameLayout?)?.stopShimmer()
                    }
                    val array = languageSelectionFragment.resources
                        .getStringArray(R.array.choice_items)
                    val string2 = AppConstants.languageKey
                    val tinyDB2 = languageSelectionFragment.entryPoint.adManager.tinyDb
                    var d2 = 0
                    // indexB keeps the stored language index. indexA starts equal to it and is
                    // later moved by kind-20 taps.
                    languageSelectionFragment.indexB = tinyDB2.getInt(string2)
                    languageSelectionFragment.indexA = languageSelectionFragment.indexB
                    val arrayList = ArrayList<Any>()
                    // Marks exactly the entry whose position equals the stored index. Example: a
                    // stored index of 2 selects the third language; an index beyond the array
                    // selects none.
                    for (element in array) {
                        val i = d2 + 1
                        arrayList.add(
                            GenericModel(
                                name = element,
                                isSelected = d2 == languageSelectionFragment.indexB
                            )
                        )
                        d2 = i
                    }
                    // The kind-20 callback shares this same list, so taps flip isSelected on the
                    // models the adapter displays.
                    val adapter = OptionsAdapter(arrayList, ActionCallback(20, arrayList, languageSelectionFragment))
                    val recyclerView =
                        languageSelectionFragment.findCachedView(R.id.rv_languages) as RecyclerView?
                    if (recyclerView != null) {
                        recyclerView.layoutManager = LinearLayoutManager(activity)
                        recyclerView.adapter = adapter
                    }
                    (languageSelectionFragment.findCachedView(R.id.select_language) as TextView?)?.setOnClickListener(
                        DispatchClickListener(6, languageSelectionFragment, secondArg as View)
                    )
                    // Only indexes above 6 trigger a scroll. Example: index 9 scrolls so row 9 is
                    // in view, while 0 to 6 stay at the top.
                    if (languageSelectionFragment.indexB > 6) {
                        (languageSelectionFragment.findCachedView(R.id.rv_languages) as RecyclerView?)
                            ?.scrollToPosition(languageSelectionFragment.indexB)
                    }
                }
                loadLanguageNativeAd(activity)
            }

            22 -> {
                // Kind 22 shows the loaded ad on the settings language screen within the
                // fragment's lifecycle scope, so the coroutine is cancelled when the lifecycle is
                // destroyed.
                fun showLanguageNativeAd(activity: Activity) {
                    val languageSelectionFragment =
                        firstArg as InsideSettingLanguageFragment
                    val coroutineScope = languageSelectionFragment.lifecycleScope
                    val nativeAd = secondArg as NativeAd?
                    coroutineScope.launch(Dispatchers.Main) {
                        // secondArg must be a non-null NativeAd. A null value makes !! throw
                        // inside the coroutine. ShowNativeAdAction is invoked with the coroutine
                        // scope as its argument.
                        ShowNativeAdAction(languageSelectionFragment, activity, nativeAd!!)(this)
                    }
                }
                showLanguageNativeAd(activity)
            }

            25 -> {
                fun showLanguageNativeAd(activity: Activity) {
                    val languageFragment = firstArg as LanguageFragment
                    val coroutineScope = languageFragment.lifecycleScope
                    val nativeAd = secondArg as NativeAd?
                    coroutineScope.launch(Dispatchers.Main) {
                        // Unlike kind 22, a null ad is passed through, and showNativeAd decides
                        // how to handle it.
                        languageFragment.showNativeAd(activity, nativeAd)
                    }
                }
                showLanguageNativeAd(activity)
            }

            else -> {
                // Fallback for every other kind. It marks the back-press interstitial placement as
                // requested, then loads the splash interstitial with SplashCallback and
                // SplashAction kind 1.
                fun loadSplashInterstitial(activity: Activity) {
                    try {
                        val splashOnboarding = firstArg as SplashFragment
                        FacebookUtils.saveAdRequestStatus(
                            splashOnboarding.tinyDb,
                            AdPlacement.Video_Backpress_Int,
                            true
                        )
                        val splashFragment = firstArg as SplashFragment
                        val weakReference =
                            WeakReference(splashFragment)
                        val splashOnboarding2 = firstArg as SplashFragment
                        // secondArg is the ad unit string. A null value makes !! throw, and the
                        // catch below swallows it, so no load starts and neither splash callback
                        // is called.
                        val argument = secondArg as String?
                        val fragmentActivity = splashOnboarding2.activity
                        if (fragmentActivity != null) {
                            val applicationContext = fragmentActivity.applicationContext
                            // The application context is passed so the load does not hold the
                            // activity itself.
                            if (applicationContext != null) FacebookUtils.loadInterstitialAd(
                                applicationContext,
                                AdPlacement.Splash_Int,
                                argument!!,
                                SplashCallback(splashOnboarding2, 1),
                                SplashAction(splashOnboarding2, 1)
                            )
                        }
                    } catch (_: Exception) {
                    }
                }
                loadSplashInterstitial(activity)
            }
        }
    }

    /**
     * Receives list emissions from download-list observers. Kind 18 toggles the empty state and
     * kind 19 starts the current download.
     */
    fun onItemsChanged(items: List<*>) {
        when (kind) {
            18 -> {
                Log.e("DownloadListFragment", "total items2::${items.size}")
                if (items.isNotEmpty()) {
                    FacebookUtils.logTest("DownloadListFragment isNotEmpty")
                    val downloadListFragment = firstArg as DownloadListFragment
                    val view = downloadListFragment.view
                    // FragmentRunnable kind 24 is posted whenever the list is non-empty, before
                    // the binding check below, so it is posted even if the layout is gone.
                    view?.post(FragmentRunnable(downloadListFragment, 24))
                    val languageAdViews = (firstArg as DownloadListFragment).binding?.includedLayout ?: return
                    (languageAdViews.noListIcon as ImageView?)?.visibility = View.GONE
                    (languageAdViews.textView as TextView?)?.visibility = View.GONE
                } else {
                    // An empty list hides the ad container and shows the empty-list icon and text.
                    // Nothing changes when the binding is null.
                    val languageAdViews = (firstArg as DownloadListFragment).binding?.includedLayout ?: return
                    ((firstArg as DownloadListFragment).findCachedViewById(R.id.downloadlist_ad_container) as ConstraintLayout?)?.visibility = View.GONE
                    (languageAdViews.noListIcon as ImageView?)?.visibility = View.VISIBLE
                    (languageAdViews.textView as TextView?)?.visibility = View.VISIBLE
                }
            }

            else -> {
                val message = "getLiveDownloadedList observer called size ${items.size}: "
                Log.e("DownloadListFragment", message)
                // The IntRef holds the last list size acted on, and it is shared with whoever
                // created this callback.
                val ref = firstArg as Ref.IntRef
                // While the counter is 0, every emission starts the current item again and leaves
                // the counter at 0.
                if (ref.element == 0) {
                    val downloadListFragment = secondArg as DownloadListFragment
                    val downloadItem = downloadListFragment.viewModel.repository.downloadDao.currentItem()
                    if (downloadItem != null) downloadListFragment.downloadFile(downloadItem)
                    return
                }
                // Only growth triggers a start. Example: counter 3 and a list of 4 sets the
                // counter to 4 and starts the current item. A later 4 or a shrink to 2 does
                // nothing, and the counter stays at 4.
                if (ref.element < items.size) {
                    ref.element = items.size
                    val downloadListFragment = secondArg as DownloadListFragment
                    val downloadItem = downloadListFragment.viewModel.repository.downloadDao.currentItem()
                    if (downloadItem != null) downloadListFragment.downloadFile(downloadItem)
                    return
                }
            }
        }
    }

    /**
     * Applies single selection by name. An empty list is left untouched.
     */
    fun selectByName(name: String) {
        when (kind) {
            20 -> {
                val list = firstArg as ArrayList<*>
                if (list.size <= 0) return

                val mLanguageFragment =
                    secondArg as InsideSettingLanguageFragment
                // Every entry is visited, so one whose name matches is selected and all others are
                // cleared. With duplicate names, each match is selected and indexA ends at the
                // last match.
                list.forEachIndexed { index, o1 ->
                    val g = o1 as GenericModel
                    if (g.name == name) {
                        g.isSelected = true
                        mLanguageFragment.indexA = index
                    } else {
                        g.isSelected = false
                    }
                }
            }

            else -> {
                val genericModels = firstArg as ArrayList<*>
                if (genericModels.size <= 0) return
                val f = secondArg as LanguageFragment
                // Kind 24 applies the same rule to LanguageFragment, storing the matched position
                // in selectedPosition.
                genericModels.forEachIndexed { index, item ->
                    val g = item as GenericModel
                    if (g.name == name) {
                        g.isSelected = true
                        f.selectedPosition = index
                    } else {
                        g.isSelected = false
                    }
                }
            }
        }
    }

    /**
     * Click handling. Kind 8 opens a finished download in the player, and the other kind dismisses
     * the delete dialog.
     */
    fun onViewClicked(view: View) {
        when (kind) {
            8 -> {
                val downloadItem = firstArg as DownloadItem
                // Only status 1 opens the player; other statuses ignore the click. The adapter's
                // listener must be a DownloadListFragment.
                if (downloadItem.status == 1) {
                    val adapter = secondArg as DownloadListAdapter
                    (adapter.listener as DownloadListFragment).openVideoPlayer(downloadItem)
                }
            }

            else -> {
                // If the ref holds no dialog, the click does nothing and the callback is not
                // invoked.
                val mDeleteDialog = (firstArg as Ref.ObjectRef<*>).element
                if (mDeleteDialog != null) {
                    (mDeleteDialog as AlertDialog).dismiss()
                    // The callback in secondArg is told true after the dialog has been dismissed.
                    val mCallback = secondArg as (Any?) -> Any?
                    mCallback.invoke(true)
                }
                return
            }
        }
    }
}
