/*
 * Shows the device's videos in a RecyclerView and can also load an AdMob native ad on the same
 * screen. onCreate inflates the binding, attaches VideosAdapter and subscribes numbered observer
 * and callback objects to the AdManager LiveData streams. It then checks media permissions: if
 * they are granted, the LoaderManager loader starts at once; if not, a delayed flag runnable is
 * posted and permissions are requested. The TinyDB flag "isLoadVideosCalled" decides whether the
 * loader starts. Back navigation either finishes this screen or relaunches MainActivity in a fresh
 * task.
 */
package video.downloader.save.video.social.media.view.activities

import app.ads.AdEventListener
import app.ads.AdManager
import app.ads.NativeAdConsentCallback
import android.app.ActivityManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import ads.common.DefaultAdCallback
import ads.common.FacebookUtils.hasMediaPermissions
import ads.common.FacebookUtils.isNetworkAvailable
import ads.common.FacebookUtils.logTest
import ads.common.FacebookUtils.permissions
import ads.common.FacebookUtils.requestMediaPermissions
import ads.common.FacebookUtils.showRatingDialog
import com.fast.billingclient.billing.BillingProcessorViewModel
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAdOptions
import androidx.loader.app.LoaderManager
import app.handlers.AllVideosCallbacks
import app.handlers.AllVideosLiveDataObserver
import app.handlers.AppCoroutineScope
import app.handlers.LocaleActivity
import app.handlers.PermissionDialogFlagRunnable
import app.handlers.VideoLoaderCallbacks
import app.adapters.VideosAdapter
import app.browser.DownloadMenuSheet
import java.util.Calendar
import app.brasatro.BrowserViewModel
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.databinding.ActivityAllVidoesBinding
import video.downloader.save.video.social.media.models.FilesManager
import video.downloader.save.video.social.media.models.VideoItem
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.utils.ads.RemoteAdDetails
import app.download.work.ObserverWrapper
import ads.callbacks.VideoActionListener

/**
 * Passes itself as the VideoActionListener to VideosAdapter, so the adapter reports video actions
 * back to this activity.
 */
class AllVidoesActivity : LocaleActivity(), VideoActionListener {
    var videosAdapter: VideosAdapter? = null
    var bottomSheet: DownloadMenuSheet? = null

    val videoList = ArrayList<VideoItem>()
    /**
     * Resolved through Koin at construction, so the AdManager exists before onCreate subscribes to
     * its LiveData fields.
     */
    val viewModel: AdManager = get()

    var binding: ActivityAllVidoesBinding? = null
    val billingViewModel: BillingProcessorViewModel by viewModels()

    val tinyDB: TinyDB by inject()
    val filesManager: FilesManager = get()

    val mediaObserver = AppCoroutineScope(0)

    val ratingManager: BrowserViewModel by viewModel()

    /**
     * Set to true before the ad request is built, so later calls to loadNativeAd on this instance
     * send no second request; no shown code resets it.
     */
    var isNativeAdRequested = false

    /**
     * Kept as a field so that the instance given to initLoader with id 0 is the one receiving
     * every load result.
     */
    val videoLoadReceiver = VideoLoaderCallbacks(this)

    /**
     * Called when the activity is created. Initializes the UI components and sets up event listeners.
     *
     * @param savedInstanceState The saved instance state bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is nullable so onDestroy can drop it; every later access goes through safe calls
        // and does nothing once it is null.
        val viewBinding = ActivityAllVidoesBinding.inflate(layoutInflater)
        binding = viewBinding
        setContentView(viewBinding.root)
        binding?.ivBack?.setOnClickListener {
            navigateBackToMain()
        }

        videosAdapter = VideosAdapter(applicationContext, this)

        // Initialize RecyclerView for the list of all videos
        binding?.innerAllActivity?.rvAllVideos?.apply {
            layoutManager = LinearLayoutManager(applicationContext)
            adapter = videosAdapter
        }

        // The spinner stays visible until a load result arrives or showEmptyState hides it.
        binding?.innerAllActivity?.progressBarVideos?.visibility = View.VISIBLE

        Log.e("CHECK_PERM", "setUpVideosList")
        // The integer picks which behaviour each shared observer or callback class runs. All four
        // subscriptions are bound to this activity's lifecycle.
        viewModel.liveVideoAction.observe(this, AllVideosLiveDataObserver(this, 0))
        viewModel.liveAdShowEvent.observe(this, AllVideosLiveDataObserver(this, 1))
        viewModel.liveVideoOption.observe(this, AllVideosLiveDataObserver(this, 2))
        viewModel.advideoMenuPClicked.observe(this, ObserverWrapper(1, AllVideosCallbacks(this, 1)))

        /* Setting up all video files to be displayed */
        setUpVideoFiles()

    }


    /**
     * Called when the activity is destroyed. Releases resources and removes observers.
     */

    override fun onDestroy() {
        // The empty catch lets super.onDestroy run even if a teardown step throws.
        try {
            bottomSheet?.dismiss()
            bottomSheet = null

            // Each value is cleared before its observers are removed, so a later observer of the
            // same AdManager does not get the stale value that LiveData would otherwise redeliver.
            viewModel.liveAdShowEvent.value = null
            viewModel.liveAdShowEvent.removeObservers(this)
            viewModel.liveVideoOption.value = null
            viewModel.liveVideoOption.removeObservers(this)
            viewModel.advideoMenuPClicked.value = null
            viewModel.advideoMenuPClicked.removeObservers(this)

            // Removing the child views releases the ad views and list views held by these
            // containers.
            binding?.innerAllActivity?.allVideoTopContainer?.removeAllViews()
            binding?.innerAllActivity?.allVideoBottomContainer?.removeAllViews()
            binding?.innerAllActivity?.root?.removeAllViews()

            videosAdapter = null
            binding = null
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Loads the native ad following google implementation
     */

    fun loadNativeAd() {
        // If no details exist or show is false, the method does nothing, and the ad containers
        // keep their current visibility.
        val details: RemoteAdDetails? = viewModel.ADS_HELPER?.value
        if (details != null && details.show) {
            // Ads are requested only with a network connection and when billingViewModel.isAvailable() is
            // false. Otherwise both containers are hidden.
            if (isNetworkAvailable(applicationContext) && !billingViewModel.isAvailable()) {
                if (!isNativeAdRequested) {
                    isNativeAdRequested = true
                    // The ad unit id comes from string resources, so each build can supply its own
                    // id.
                    val nativeID = applicationContext.resources.getString(R.string.admob_All_Video_Native)
                    // Callback index 2 handles a loaded native ad and index 3 handles a load
                    // failure. Both are passed to the loader's listeners below.
                    val onAdLoaded = AllVideosCallbacks(this, 2)
                    val onAdError = AllVideosCallbacks(this, 3)
                    val builder = AdLoader.Builder(viewModel.context, nativeID)
                    // Video ads start muted. AdChoices sits at the top right, and media uses the
                    // landscape aspect ratio.
                    val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
                    val nativeAdOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions)
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE).build()
                    builder.withNativeAdOptions(nativeAdOptions)
                    builder.forNativeAd(NativeAdConsentCallback(0, onAdLoaded))
                    builder.withAdListener(AdEventListener(0, onAdError, DefaultAdCallback.INSTANCE))
                    val adLoader = builder.build()
                    adLoader.loadAd(AdRequest.Builder().build())
                }
            } else {
                // Ads are not shown, so hide both ad containers
                binding?.innerAllActivity?.allVideoTopContainer?.visibility = View.GONE
                binding?.innerAllActivity?.allVideoBottomContainer?.visibility = View.GONE
            }
        }
    }

    fun showRatingDialog(id: Int) {
        // Builds an unpadded day-month-year key. For example, the 5th of March gives MONTH index
        // 2, plus 1 makes 3, so the key is "5-3-" followed by the year.
        val currentTimeMillis = System.currentTimeMillis()
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = currentTimeMillis
        val day = calendar[Calendar.DAY_OF_MONTH]
        val month = calendar[Calendar.MONTH] + 1
        val year = calendar[Calendar.YEAR]
        val dateString = "$day-$month-$year"
        val lastDisplayedDate = ratingManager.adManager.tinyDb.getString("last_date_of_rating_shown")
        // A stored value that differs or is missing lets the check go on. A match means the dialog
        // already appeared today.
        if (!dateString.equals(lastDisplayedDate)) {
            if (!isFinishing) {
                // canShowRating adds a further condition on top of the once-per-day check.
                if (ratingManager.canShowRating()) {

                    Log.e("RatingScenarioCheck", "Displaying rating dialog by day")
                    // The date is saved before the dialog appears, so a second call on the same
                    // day is blocked even while the dialog is still open.
                    viewModel.tinyDb.putBoolean("isVideoBPRatingShown", true)

                    ratingManager.adManager.tinyDb.putString("last_date_of_rating_shown", dateString)
                    showRatingDialog(this, AllVideosCallbacks(this, 0))
                    ratingManager.onRatingShown()
                }
            }
        } else {
            Log.e("RatingScenarioCheck", "Rating already displayed today")
        }
    }


    /**
     * Navigates back to the main activity, handling the back key press.
     */

    fun navigateBackToMain() {
        // Set flag to indicate the activity is destroyed
        tinyDB.putBoolean("LastDestroyedAllVid", true)

        // Check whether a running task has MainActivity as its base activity
        val isLastDestroyed = try {
            // A null manager or task list makes the comparison with true false, and the catch also
            // gives false. When in doubt, the else branch relaunches MainActivity.
            val activityManager =
                baseContext.getSystemService(ACTIVITY_SERVICE) as? ActivityManager
            val recentRunningTask = activityManager?.getRunningTasks(Integer.MAX_VALUE)
            recentRunningTask?.any { taskInfo ->
                MainActivity::class.java.canonicalName.equals(
                    taskInfo.baseActivity?.className,
                    ignoreCase = true
                )
            } == true
        } catch (e: Exception) {
            false
        }

        // true means some running task has MainActivity as its base activity.
        if (isLastDestroyed) {
            // MainActivity is still running, so just finish this activity
            logTest("VideoPlayerActivity1 executeBackWorking 1")
            finish()
        } else {
            logTest("VideoPlayerActivity1 executeBackWorking 2")
            // Create a new intent for MainActivity and clear the task
            tinyDB.putBoolean("isLoadVideosCalled", false)
            val intent = Intent(applicationContext, MainActivity::class.java)
            // CLEAR_TASK with NEW_TASK clears the existing task, so MainActivity becomes its root.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("isFromExternal", true)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Either loads videos directly when permission is already granted, or leaves loading to the
     * permission callbacks (indexes 4 and 5). Exceptions are swallowed silently.
     */
    private fun setUpVideoFiles() {
        try {
            /* Check if required permissions are granted */
            if (hasMediaPermissions(this@AllVidoesActivity, false)) {
                loadAllVideoFiles()
                return
            } else {
                // The flag runnable with index 0 runs 1.5 s later on the main thread, whatever the
                // user answers, and the media permission request follows.
                Handler(Looper.getMainLooper()).postDelayed(PermissionDialogFlagRunnable(this@AllVidoesActivity, 0), 1500L)
                /* Request necessary permissions */
                requestMediaPermissions(this,
                    permissions,
                    AllVideosCallbacks(this, 4),
                    AllVideosCallbacks(this, 5))
            }
        } catch (e: Exception) {
        }
    }

    /* This function starts loading all video files unless loading was already triggered */
    fun loadAllVideoFiles() {
        try {
            // Loading starts only while this flag is false. This activity itself sets it to false
            // only before relaunching MainActivity.
            if (!tinyDB.getBoolean("isLoadVideosCalled")) {
                // The adapter's list is emptied but the adapter is not notified here. The list
                // view is hidden until results arrive.
                videosAdapter?.videos?.clear()
                binding?.innerAllActivity?.rvAllVideos?.visibility = View.GONE
                binding?.innerAllActivity?.progressBarVideos?.visibility = View.VISIBLE
                Log.e("CHECK_PERM", "loadAllVideoFiles")

                // If a loader with id 0 already exists, LoaderManager reuses it and delivers its
                // last data instead of starting a new query.
                LoaderManager.getInstance(this).initLoader(0, null, videoLoadReceiver)
            }
        } catch (e: RuntimeException) {
            Log.e("exVideos ", "ex : " + e.localizedMessage)
        } catch (e: OutOfMemoryError) {
            Log.e("exVideos ", "ex : " + e.localizedMessage)
        } catch (e: Exception) {
            Log.e("exVideos ", "ex : " + e.localizedMessage)
        }
    }

    /* This function displays a message when no videos are found*/
    fun showEmptyState() {
        // Posts the flag runnable with index 1 after 1.5 s, then replaces the spinner with the
        // no-videos image and text.
        Handler(Looper.getMainLooper()).postDelayed(PermissionDialogFlagRunnable(this@AllVidoesActivity, 1), 1500L)
        binding?.innerAllActivity?.progressBarVideos?.visibility = View.GONE
        binding?.innerAllActivity?.ivNoVideos?.visibility = View.VISIBLE
        binding?.innerAllActivity?.tvNoVideos?.visibility = View.VISIBLE
    }

    /**
     * Routes back presses through navigateBackToMain without calling super. That method's finish
     * call closes the screen.
     */
    override fun onBackPressed() {
        navigateBackToMain()
    }

    companion object {
        const val defaultPosition = 0
    }
}
