/*
 * Hosts the app's navigation graph and decides at launch whether it starts at the splash or the
 * dashboard screen, based on the launch intent's extras. Incoming intents take one of two paths. A
 * shared plain-text link goes to the dashboard or is parked in the view model. A VIEW intent for a
 * video first gets media permissions, then its URI is turned into a file path, by document ID, the
 * "_data" column or MediaStore metadata, and the path is handed to the dashboard. While the
 * activity is started, each time connectivity is reported it restarts unpaused downloads through
 * the foreground service. onDestroy clears the ad manager's and view model's LiveData values and
 * persisted flags that other screens share.
 */
package video.downloader.save.video.social.media.view.activities

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.AssetManager
import android.content.res.Configuration
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.navigation.fragment.NavHostFragment

import ads.common.AppConstants
import ads.common.FacebookUtils

import app.ads.AdManager
import app.brasatro.BrowserViewModel
import app.handlers.AppCoroutineScope
import app.handlers.LocaleActivity
import app.handlers.UpdateInstallListener
import app.handlers.VideoLoaderCallbacks

import holder.StaticHolder
import receiver.ConnectivityReceiver
import startup.AppInitializer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.databinding.ActivityMainBinding
import video.downloader.save.video.social.media.models.FilesManager
import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.utils.SharedPreferencesManager
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment
import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment

import java.util.concurrent.atomic.AtomicInteger

import com.google.android.play.core.appupdate.AppUpdateManager

/**
 * Extends LocaleActivity and calls its onCreateWithLocale, onPauseSaveLocale and
 * onResumeCheckLocale from its own onCreate, onPause and onResume.
 */
class MainActivity : LocaleActivity() {

    /**
     * Filled in onCreate from the application context; createNotificationChannel looks up its own
     * manager instead of reading this field.
     */
    var notificationManager: NotificationManager? = null
    /**
     * Holds the VIEW intent that is waiting for media permissions, because the permission-granted
     * callbacks read it later rather than capturing the intent. handleIncomingIntent overwrites it
     * with the activity's own intent on every call.
     */
    var externalIntent: Intent? = null
    /**
     * Only set back to false, on the main thread, when a VIEW intent arriving through onNewIntent
     * has to wait for permissions.
     */
    private var isIntentHandled = false

    /**
     * Created and registered in executeActivityInitialSetup and unregistered in onDestroy, where a
     * failing unregistration is caught and logged.
     */
    private var connectivityReceiver: ConnectivityReceiver? = null

    /**
     * Released in onDestroy, so code that runs after it sees null.
     */
    private var binding: ActivityMainBinding? = null

    /**
     * onDestroy unregisters updateListener from this manager and then drops the reference.
     */
    var appUpdateManager: AppUpdateManager? = null
    /** Set once the in-app update check has started, so it runs once per activity. */
    var isActive = false

    val UPDATE_REQUEST_CODE = 333

    private val emptyCallback = {}

    /**
     * Incremented at the start of onCreate and decremented in onDestroy; onCreate finishes the
     * activity when the incremented value is above 1.
     */
    private val instanceCount = AtomicInteger(0)

    /**
     * Koin's viewModel delegate resolves on first access and ties the instance to this activity's
     * ViewModelStore, so values such as sharedLink and pendingLink outlive configuration changes.
     */
    val mviViewModel: BrowserViewModel by viewModel()

    /**
     * Created on first use. It holds persisted flags such as isLoadVideosCalled and
     * OpenAppInitDone that this class reads and resets.
     */
    val tinyDB: TinyDB by lazy { TinyDB(this) }

    /**
     * Resolved from Koin when the activity object is constructed, so it is available before
     * onCreate runs.
     */
    val adManager: AdManager = get()

    private val sharedPreferencesManager: SharedPreferencesManager = get()

    val filesManager: FilesManager = get()

    // Reused by getMediaInfo() for every lookup
    private val resultJson = JSONObject()

    /**
     * LoaderManager callbacks used for loader id 0 in loadVideosIfNeeded.
     */
    private val videoLoadObserver = VideoLoaderCallbacks(this)
    val sessionState = AppCoroutineScope(1)

    /**
     * The same instance is kept so that the unregisterListener call in onDestroy matches the
     * listener that was registered.
     */
    val updateListener = UpdateInstallListener(this)

    /**
     * Answers asset requests from the Resources object this activity currently uses.
     */
    override fun getAssets(): AssetManager {
        return resources.assets
    }

    /**
     * System.gc is only a hint that the runtime may ignore. Any exception is swallowed so the
     * change still reaches super.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        try {
            System.gc()
        } catch (e: Exception) {
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * If anything in the first try block throws, onCreate returns early, and
     * executeActivityInitialSetup and executeAllVideosWork never run, so neither the connectivity
     * receiver nor the observers are set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            FacebookUtils.logTest(
                "MainActivity1   onCreate"
            )
            notificationManager = appContext.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager

            // finish() only schedules the finish; the rest of onCreate still runs for this
            // instance.
            if (instanceCount.incrementAndGet() > 1) {
                finish()
            }

            // Runs before the binding is inflated, so the layout is built after the locale step.
            onCreateWithLocale(savedInstanceState)

            binding = ActivityMainBinding.inflate(layoutInflater)

            AppInitializer.initialize(appContext)
            setContentView(binding?.root)

            // The safe call skips the add when the shared collection is null; onDestroy removes
            // this activity again.
            AppConstants.renamedVideos?.add(this)

            // Three cases: an "isFromIntent" extra starts the graph at the dashboard, but only
            // when its value is true; an "isFromExternal" extra always starts at the dashboard;
            // any other launch starts at the splash screen. For example, isFromIntent=false
            // matches the first case, so no graph is set and handleIncomingIntent is not launched.
            when {
                intent?.extras != null && intent.hasExtra("isFromIntent") -> {
                    FacebookUtils.logTest("MainAcitivity   onCreate  isFromIntent")

                    if (intent.getBooleanExtra("isFromIntent", false)) {
                        // Restart the navigation graph at the dashboard
                        val navHostFragment =
                            supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as NavHostFragment
                        val navInflater = navHostFragment.navController.navInflater
                        val graph = navInflater.inflate(R.navigation.main_navigation_graph)
                        graph.setStartDestination(R.id.dashboard_fragment)
                        // The intent extras become the start destination's arguments, so the
                        // dashboard can read the launch extras.
                        navHostFragment.navController.setGraph(graph, intent.extras)

                        // Dispatchers.Main posts the block rather than running it inline, so
                        // handleIncomingIntent runs after onCreate returns and the graph is in
                        // place.
                        lifecycleScope.launch(Dispatchers.Main) {
                            handleIncomingIntent()
                        }
                    }
                }

                intent != null && intent.extras != null && intent.hasExtra("isFromExternal") -> {
                    FacebookUtils.logTest(
                        "MainAcitivity   onCreate  else"
                    )
                    // Clears the shared app-open ad only when an app-open manager exists.
                    if (adManager.appOpenManager != null) {
                        AppConstants.appOpenAd = null
                    }
                    // The safe casts here mean a missing host just skips graph setup instead of
                    // aborting onCreate.
                    val navHostFragment = supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as? NavHostFragment
                    val graph = navHostFragment?.navController?.navInflater?.inflate(R.navigation.main_navigation_graph)
                    graph?.setStartDestination(R.id.dashboard_fragment)

                    if (graph != null && navHostFragment != null) {
                        navHostFragment.navController.setGraph(graph, intent.extras)
                    }

                    lifecycleScope.launch(Dispatchers.Main) {
                        handleIncomingIntent()
                    }
                }

                else -> {
                    if (adManager.appOpenManager != null) {
                        AppConstants.appOpenAd = null
                    }
                    val navHostFragment = supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as? NavHostFragment
                    val graph = navHostFragment?.navController?.navInflater?.inflate(R.navigation.main_navigation_graph)
                    // An ordinary launch begins at the splash screen.
                    graph?.setStartDestination(R.id.splash_fragment)

                    if (graph != null && navHostFragment != null) {
                        // intent.extras may be null in this case, and the start destination then
                        // gets no arguments.
                        navHostFragment.navController.setGraph(graph, intent.extras)
                    }

                    lifecycleScope.launch(Dispatchers.Main) {
                        handleIncomingIntent()
                    }
                }
            }
        } catch (_: Exception) {
            return
        }

        try {
            // Runs only when the first block completed. A failure here is swallowed and leaves the
            // activity running without whatever setup had not finished.
            executeActivityInitialSetup()
            executeAllVideosWork()
        } catch (_: Exception) {
        }
    }

    /**
     * Works on the delivered intent directly. setIntent is not called, so getIntent(), and
     * therefore handleIncomingIntent, still sees the launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e("CHECK_SCREEN", "Intent 000")
        if (intent != null) {
            Log.e("CHECK_SCREEN", "Intent 001")
            val action = intent.action
            val type = intent.type
            // Only SEND with type text/plain is handled; a SEND with any other type is ignored.
            if (Intent.ACTION_SEND == action && type != null) {
                Log.e("CHECK_SCREEN", "Intent 002")
                if ("text/plain" == type) {
                    handleLinkSharedFromOtherApp(intent.getStringExtra(Intent.EXTRA_TEXT))
                }
            } else if (Intent.ACTION_VIEW == action && type != null && intent.data != null) {
                Log.e("CHECK_SCREEN", "Intent 003")
                if (FacebookUtils.hasMediaPermissions(this, showDialog = false)) {
                    handleExternalVideoIntent(intent)
                } else {
                    // Stored so the granted callback can reach it. If another VIEW intent arrives
                    // before the grant, the callback plays the latest stored one.
                    externalIntent = intent
                    lifecycleScope.launch(Dispatchers.Main) {
                        isIntentHandled = false
                    }
                    // On grant, the video list loads and then the stored intent is played. On
                    // denial nothing happens, and the intent stays in externalIntent.
                    FacebookUtils.requestMediaPermissions(
                        activity = this,
                        permissions = FacebookUtils.permissions,
                        onPermissionGranted = {
                            loadVideosIfNeeded()
                            externalIntent?.let { handleExternalVideoIntent(it) }
                        },
                        onPermissionDenied = {
                        }
                    )
                }
            }
        }
    }

    override fun onPause() {
        try {
            FacebookUtils.logTest(
                "MainActivity1   onPause"
            )
        } catch (_: Exception) {
        }
        // Runs after the log even when logging throws, because that exception is caught first.
        onPauseSaveLocale()
    }

    /**
     * Resumes the splash countdown before super.onRestart, but only when the NavHost's first child
     * fragment is the splash screen.
     */
    override fun onRestart() {
        FacebookUtils.logTest(
            "MainActivity1   onRestart"
        )
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as? NavHostFragment
        val currentFragment = navHostFragment?.childFragmentManager?.fragments?.get(0)

        if (currentFragment is SplashFragment) {
            // Resume the splash countdown that was interrupted while the app was in the background
            try {
                // With no timer object and the paused flag set, the timer restarts from
                // remainingTime. For example, 3500 ms gives remainingSeconds 3 because integer
                // division truncates. When a timer object exists, resumeTimer runs instead.
                if (currentFragment.countDownTimer == null) {
                    if (currentFragment.isTimerPaused) {
                        Log.e("CountDownTimer", " timer 1")
                        currentFragment.remainingSeconds = (currentFragment.remainingTime / 1000).toInt()
                        Log.e("onRestart", "counterr " + currentFragment.remainingTime)
                        currentFragment.startTimer(currentFragment.remainingTime)
                    }
                } else {
                    // post queues resumeTimer on the main thread's message queue; if the fragment
                    // has no view, nothing is resumed.
                    currentFragment.view?.post { currentFragment.resumeTimer() }
                }
            } catch (_: Exception) {
            }
        }

        super.onRestart()
    }

    override fun onResume() {
        FacebookUtils.logTest(
            "MainActivity1   onResume"
        )
        // Lets the locale step compare the current locale each time the activity returns to the
        // foreground.
        onResumeCheckLocale()
    }

    /**
     * Notification channels exist only from API 26, so on older versions this does nothing.
     * Creating a channel whose ID already exists does not add a duplicate.
     */
    fun createNotificationChannel() {
        try {
            val adapInt = Build.VERSION.SDK_INT
            if (adapInt >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    ForegroundService.CHANNEL_ID,
                    ForegroundService.CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.description = ForegroundService.CHANNEL_DESCRIPTION
                // This local manager shadows the notificationManager field.
                val notificationManager =
                    appContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                notificationManager?.createNotificationChannel(channel)
            }
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in createNotificationChannel: " + e.message)
        }
    }

    // Sets up orientation, the network receiver, the notification channel
    // and restarts pending downloads when the connection changes
    fun executeActivityInitialSetup() {
        try {
            // Locks the activity to portrait before the receiver and observers are set up.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            connectivityReceiver = ConnectivityReceiver(adManager)
            try {
                // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED. Older
                // versions use the overload without the flag. A failed registration is swallowed
                // and setup continues.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(
                    connectivityReceiver, IntentFilter(
                        ConnectivityManager.CONNECTIVITY_ACTION
                    ), RECEIVER_NOT_EXPORTED
                )
                else registerReceiver(
                    connectivityReceiver, IntentFilter(
                        ConnectivityManager.CONNECTIVITY_ACTION
                    )
                )
            } catch (_: Exception) {
            }

            createNotificationChannel()
            Log.e("CHECK_INTERNET", "executeActivityInitialSetup")
            // The observer receives values only while the activity is at least started. LiveData
            // also delivers the current value when the observer becomes active, so an existing
            // true value restarts downloads on the first start. Every later true value restarts
            // them again. Null and false are ignored.
            adManager.internetAvailable.observe(this@MainActivity) { isAvailable ->
                if (isAvailable == true) {
                    restartOngoingDownloads()
                }
            }
        } catch (e: Exception) {
            Log.e("CHECK_INTERNET", "executeActivityInitialSetup Failes - " + e.message)
        }
    }

    // Sets up observers for the video list, the download result and the main ad result
    fun executeAllVideosWork() {
        // Checks without showing a dialog, so the videos load here only if permission was granted
        // earlier.
        if (FacebookUtils.hasMediaPermissions(this, showDialog = false)) {
            loadVideosIfNeeded()
        }

        try {
            // An attached observer keeps the LiveData active while the activity is started. The
            // body does nothing with the delivered values.
            mviViewModel.videoList.observe(this@MainActivity) {
            }
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in 1 executeAllVideosWork: " + e.message)
        }

        try {
            adManager.videoResult.observe(this@MainActivity) {
            }
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in 2 executeAllVideosWork: " + e.message)
        }

        try {
            adManager.mainAdResult.observe(this@MainActivity) {
            }
        } catch (_: Exception) {
        }
    }

    /**
     * The dashboard gets the link now if it is the fragment shown. Otherwise the link is stored in
     * the view model's sharedLink for later.
     */
    fun handleLinkSharedFromOtherApp(sharedLink: String?) {
        try {
            Log.e("CHECK_SCREEN", "handleLinkSharedFromOtherApp")
            val dashboardFragment = getDashboardFragment()
            // toString() on a null argument gives the text "null", and that text is passed on like
            // any other shared text.
            var mLink = sharedLink.toString()
            // Drop any text written before the link
            if (mLink.contains("https://")) {
                mLink = "https://" + sharedLink.toString().substringAfter("https://")
            }
            Log.e("handleLinkShared", "handleLinkSharedFromOtherApp sharedText $sharedLink")
            Log.e("handleLinkShared", "handleLinkSharedFromOtherApp mLink $mLink")
            if (dashboardFragment != null) {
                Log.e("CHECK_SCREEN", "Frag not null")
                dashboardFragment.handleSharedUrl(mLink)
            } else {
                Log.e("CHECK_SCREEN", "Frag is null")
                mviViewModel.sharedLink.value = mLink
            }
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in handleLinkSharedFromOtherApp: " + e.message)
        }
    }

    /**
     * Passes an empty path so that resolveRealPathAndPlay always resolves the path from the
     * intent's URI.
     */
    fun handleExternalVideoIntent(intent: Intent) {
        try {
            Log.e("CHECK_SCREEN", "handleVideoFromExternal")
            lifecycleScope.launch(Dispatchers.Main) {
                resolveRealPathAndPlay("", intent)
            }
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in handleVideoFromExternal: " + e.message)
        }
    }

    /**
     * The flag is persisted in TinyDB, so the loader starts only on the first call across app
     * runs, until something resets the flag. The flag is written before initLoader runs.
     */
    fun loadVideosIfNeeded() {
        try {
            val isLoadVideosCalled = tinyDB.getBoolean("isLoadVideosCalled")
            if (!isLoadVideosCalled) {
                tinyDB.putBoolean("isLoadVideosCalled", true)
                // initLoader reuses an existing loader with id 0 instead of creating a new one.
                LoaderManager.getInstance(this).initLoader(0, null, videoLoadObserver)
            }
        } catch (e: RuntimeException) {
            Log.e("CHECK_EXCEPTION ", "Provide feedback on this warning : " + e.localizedMessage)
        } catch (e: OutOfMemoryError) {
            Log.e("CHECK_EXCEPTION ", "Provide feedback on this warning : " + e.localizedMessage)
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION ", "Provide feedback on this warning : " + e.localizedMessage)
        }
    }

    fun playVideoFromExternal(i: Intent, path: String) {
        try {
            val dashboardFragment = getDashboardFragment()
            // The path reaches the dashboard only when it is the fragment shown; otherwise the
            // call does nothing here.
            dashboardFragment?.processUri(path)
            // Marks the intent as consumed after the dashboard has been given the path. When no
            // dashboard is shown yet, the dashboard takes the intent when it opens.
            if (dashboardFragment != null) i.putExtra("isConsumed", true)
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in playVideoFromExternal: " + e.message)
        }
    }

    /**
     * Runs when connectivity returns. A positive remaining count restarts every saved download
     * that is not paused. A count of 0 or less replaces the saved list with an empty one.
     */
    fun restartOngoingDownloads() {
        try {
            val remainingCount = adManager.serviceSharedPref.getRemainingCount()
            FacebookUtils.logError("ServiceSharedPref", " getRemainingCount  $remainingCount")

            Log.e("CHECK_INTERNET", "Downloads Count $remainingCount")
            if (remainingCount > 0) {

                val allongoingDownloads = sharedPreferencesManager.readOngoingDownloadsList()
                FacebookUtils.logError(
                    "ServiceSharedPref", "restartOngoingDownloads"
                )
                Log.e("CHECK_INTERNET", "ongoingDownloads - $allongoingDownloads")

                if (allongoingDownloads != null && allongoingDownloads.size > 0) {
                    Log.e("CHECK_INTERNET", "Restarting pending Downlaods")
                    FacebookUtils.logError(
                        "ServiceSharedPref", "Restarting pending Downlaods"
                    )
                    FacebookUtils.logError(
                        "ServiceSharedPref", "All items size: " + allongoingDownloads.size
                    )

                    // For example, with three saved items where item 1 is paused, services start
                    // for items 0 and 2, each carrying its list index as "exsistingIndex".
                    val size = allongoingDownloads.size
                    var i = 0
                    while (i < size) {
                        Log.e("CHECK_INTERNET", "Restarting pending Downloads 001")
                        if (!allongoingDownloads[i].isPaused) {
                            Log.e(
                                "CHECK_INTERNET", "Restarting pending Downloads 002"
                            )
                            FacebookUtils.logError(
                                "ServiceSharedPref",
                                "Auto Resumed for serviceNotificationId- " + allongoingDownloads[i].notificationId
                            )

                            // Each start is wrapped on its own, so one failing item does not stop
                            // the rest of the loop.
                            try {
                                Log.e("CHECK_INTERNET", "Try Download")

                                val serviceIntent = Intent(appContext, ForegroundService::class.java)
                                serviceIntent.putExtra("serviceDownloadItem", allongoingDownloads[i])
                                serviceIntent.putExtra("exsistingIndex", i)

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    appContext.startService(serviceIntent)
                                } else {
                                    appContext.startService(serviceIntent)
                                }
                            } catch (e: Exception) {
                                Log.e("CHECK_INTERNET", "Try Download Fails - " + e.message)
                            }
                        }
                        i++
                    }
                } else {
                    Log.e("CHECK_INTERNET", "No Pending Download Found")
                    FacebookUtils.logError(
                        "ServiceSharedPref", "No Pending Download Found"
                    )
                }
            } else {
                Log.e("CHECK_INTERNET", "Saving Download List")
                // Nothing is left to resume, so the persisted list is emptied.
                sharedPreferencesManager.saveOngoingDownloadsList(ArrayList())
            }
        } catch (e: Exception) {
            Log.e("CHECK_INTERNET", "restartOngoingDownloads Fails - " + e.message)
            FacebookUtils.logError(
                "ServiceSharedPref", "exception $e"
            )
        }
    }

    fun showGDPRScreen(onConsentDone: (Any?) -> Unit) {
        try {
            // Shows the consent form with the view model's consent information and passes the
            // form's result to onConsentDone unchanged.
            FacebookUtils.showConsentForm(this, mviViewModel.consentInformation) {
                onConsentDone(it)
            }
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in showGDPRScreen: " + e.message)
        }
    }

    // Resets the ad observers and the pending link, then finishes the activity
    fun updateValuesAndExitActivity() {
        try {
            adManager.bottomSheetNativeAd.value = null
            adManager.appOpenResult.value = null
            adManager.interstitialResult.value = null
            mviViewModel.pendingLink.value = null
            tinyDB.putString("lastUsedURL", "")
            tinyDB.putBoolean("OpenAppInitDone", false)
            tinyDB.putBoolean("AppExit", true)
            tinyDB.putBoolean("isAboutToExit", false)
            finish()
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in updateValuesAndExitActivity: " + e.message)
        }
    }

    override fun onStop() {
        // Launched before super.onStop. lifecycleScope is cancelled only on destroy, so the block
        // still runs after the activity stops.
        lifecycleScope.launch(Dispatchers.IO) {
            mviViewModel.saveProcessedLink(false)
            mviViewModel.isExternalIntentHandled = false
        }
        super.onStop()
    }

    /**
     * super.onDestroy runs first and the cleanup follows. If anything in the first try block
     * throws, the method returns before the pending ads, renamedVideos and update listener are
     * cleaned up.
     */
    override fun onDestroy() {
        FacebookUtils.logTest("MainActivity1   onDestroy")
        super.onDestroy()
        try {
            FacebookUtils.adView = null

            binding = null

            AppConstants.secondInterstitialAd?.setFullScreenContentCallback(null)
            AppConstants.secondInterstitialAd = null
            instanceCount.getAndDecrement()

            // Nulling these shared LiveData values means a later observer does not receive this
            // activity's last value when it starts. setValue needs the main thread, where
            // onDestroy runs.
            mviViewModel.videoList.value = null
            adManager.mainAdResult.value = null
            adManager.videoResult.value = null
            adManager.bottomSheetNativeAd.value = null
            adManager.appOpenResult.value = null
            adManager.internetAvailable.value = null
            adManager.interstitialResult.value = null

            // Reset so the next launch repeats the open-app initialisation and the one-time
            // tutorial tap.
            tinyDB.putBoolean("OpenAppInitDone", false)

            tinyDB.putBoolean("isTutorialOneTimeClicked", false)
            try {
                unregisterReceiver(connectivityReceiver)
            } catch (e: Exception) {
                Log.e("CHECK_EXCEPTION", "Exception in unregisterNetworkChanges: ${e.message}")
            }
        } catch (_: Exception) {
            return
        }
        try {
            // Clearing the values view already removes every entry from the map, so the keys view
            // is empty by the time it is cleared.
            adManager.pendingAds.values.clear()
            adManager.pendingAds.keys.clear()

            // Removes the entry added in onCreate.
            AppConstants.renamedVideos?.remove(this)

            appUpdateManager?.unregisterListener(updateListener)

            appUpdateManager = null

            if (StaticHolder.instance != null) {
                StaticHolder.instance = null
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Reads the "_data" column of the given URI and query condition.
     */
    fun getDataColumn(
        context: Context?,
        uri: Uri?,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        try {
            var cursor: Cursor? = null
            val column = "_data"
            val projection = arrayOf(column)
            try {
                // uri!! throws on a null URI, for example when MediaProvider gives an unknown
                // type. The outer catch turns that, and any query failure, into null. Only the
                // first row is read.
                cursor = appContext.contentResolver.query(
                    uri!!, projection, selection, selectionArgs, null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    val column_index = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(column_index)
                }
            } finally {
                // Runs before the value is returned, so the cursor is closed on every path.
                cursor?.close()
            }
        } catch (_: Exception) {
        }
        return null
    }

    /**
     * Gets the real file path from a content URI by resolving various URI schemes.
     */
    fun getRealPathFromUri(contentUri: Uri): String? {
        // Document URIs are resolved by authority. For other URIs, the "content" scheme uses the
        // "_data" column and the "file" scheme uses the path as it is. Anything unmatched or
        // failing gives null.
        try {
            // DocumentProvider
            if (DocumentsContract.isDocumentUri(this, contentUri)) {
                // ExternalStorageProvider
                if ("com.android.externalstorage.documents" == contentUri.authority) {
                    // A document ID such as "primary:Movies/a.mp4" splits into type "primary" and
                    // "Movies/a.mp4", giving "<external storage dir>/Movies/a.mp4". Other volume
                    // types fall through to null.
                    val docId = DocumentsContract.getDocumentId(contentUri)
                    val split = docId.split(":".toRegex()).toTypedArray()
                    val type = split[0]

                    if ("primary".equals(type, ignoreCase = true)) {
                        return (Environment.getExternalStorageDirectory()
                            .toString() + "/" + split[1])
                    }
                } else if ("com.android.providers.downloads.documents" == contentUri.authority) {
                    // DownloadsProvider
                    val id = DocumentsContract.getDocumentId(contentUri)
                    // toLong throws on a document ID that is not numeric, and the catch then
                    // returns null.
                    val contentUriDownloads = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id.toLong()
                    )
                    return getDataColumn(this, contentUriDownloads, null, null)
                } else if ("com.android.providers.media.documents" == contentUri.authority) {
                    // MediaProvider
                    val docId = DocumentsContract.getDocumentId(contentUri)
                    val split = docId.split(":".toRegex()).toTypedArray()
                    val type = split[0]

                    // For example, a document ID "video:42" queries the video collection with
                    // "_id=?" and the argument "42". Types other than image, video or audio give a
                    // null URI and therefore a null result.
                    val contentUriMedia: Uri? = when (type) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> null
                    }

                    val selection = "_id=?"
                    val selectionArgs = arrayOf(split[1])

                    return getDataColumn(this, contentUriMedia, selection, selectionArgs)
                }
            } else if ("content".equals(contentUri.scheme, ignoreCase = true)) {
                // For this authority the last path segment is returned as the path, without a
                // query.
                return if ("com.google.android.apps.photos.content" == contentUri.authority) contentUri.lastPathSegment
                else getDataColumn(this, contentUri, null, null)
            } else if ("file".equals(contentUri.scheme, ignoreCase = true)) {
                // A file URI already carries the path.
                return contentUri.path
            }
        } catch (_: Exception) {
        }
        return null
    }

    /**
     * Extracts media metadata (name, path, parent) from a given [uri].
     * Returns a [JSONObject] containing: {"Name": "", "Path": "", "Parent": ""}
     */
    fun getMediaInfo(uri: Uri): JSONObject {
        // Every call writes into the same resultJson object. If a lookup fails before the three
        // puts, the returned object still holds the previous call's values.
        runCatching {
            try {
                var name = ""
                var path = ""
                var parent = ""

                // Schemes other than "file" and "content" store three empty strings.
                when (uri.scheme) {
                    "file" -> {
                        name = uri.lastPathSegment.toString()
                        path = uri.path!!
                    }
                    "content" -> {
                        // getColumnIndexOrThrow throws when the provider does not return one of
                        // these columns. The catch then logs, and nothing is stored.
                        val projection = arrayOf(
                            MediaStore.MediaColumns.DISPLAY_NAME,
                            "parent",
                            MediaStore.MediaColumns.RELATIVE_PATH
                        )

                        val cursor: Cursor? = appContext.contentResolver?.query(
                            uri, projection, null, null, null
                        )

                        try {
                            if (cursor != null && cursor.count != 0) {
                                val displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                                val relativePathColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)
                                val parentColumn = cursor.getColumnIndexOrThrow("parent")

                                // Only the first row is read; an empty cursor leaves all three
                                // values empty.
                                cursor.moveToFirst()

                                name = cursor.getString(displayNameColumn)
                                path = cursor.getString(relativePathColumn)
                                parent = cursor.getString(parentColumn)
                            }
                        } finally {
                            cursor?.close()
                        }
                    }
                }
                resultJson.put("Name", name)
                resultJson.put("Path", path)
                resultJson.put("Parent", parent)
            } catch (exception: Exception) {
                Log.e("CHECK_EXCEPTION", "Exception in getWithMediaStore: ${exception.message}")
            }
        }
        return resultJson
    }

    // Handles a link shared from another app or a video opened from outside
    fun handleIncomingIntent() {
        // Reads the activity's own intent, which stays the launch intent after onNewIntent.
        val action = intent.action
        val type = intent.type

        externalIntent = intent

        if (Intent.ACTION_SEND == action && type != null) {
            if ("text/plain" == type) {
                handleLinkSharedFromOtherApp(intent.getStringExtra(Intent.EXTRA_TEXT))
            }
        } else if (Intent.ACTION_VIEW == action && type != null && intent.data != null) {
            // Same path as onNewIntent. Without permission, the granted callback plays whatever
            // externalIntent holds at that time.
            if (FacebookUtils.hasMediaPermissions(this, showDialog = false)) {
                handleExternalVideoIntent(intent)
            } else {
                FacebookUtils.requestMediaPermissions(
                    activity = this,
                    permissions = FacebookUtils.permissions,
                    onPermissionGranted = {
                        loadVideosIfNeeded()
                        externalIntent?.let { handleExternalVideoIntent(it) }
                    },
                    onPermissionDenied = {
                    }
                )
            }
        }
    }

    // Plays the video at the path found in the metadata, looking it up in the MediaStore if needed
    fun resolveExternalVideoPath(viewJSON: JSONObject, externalIntent: Intent) {
        try {
            Log.e("CHECK_SCREEN", "handleViewInputStream")
            // Path is used directly when both keys are present and Path is absolute. Otherwise the
            // else branch builds the path from the metadata.
            if (viewJSON.has("Name") && viewJSON.has("Path") && viewJSON.getString("Path").startsWith("/")) {
                val path = viewJSON.getString("Path")
                playVideoFromExternal(externalIntent, path)
            } else {
                // A VIEW intent without data throws here, and the catch ends the call without
                // playing anything.
                val mainURI = externalIntent.data!!
                val mediaJSON = getMediaInfo(mainURI)
                // getMediaInfo stores Name, Path and Parent together, so Parent is present
                // whenever Name and Path are.
                if (mediaJSON.has("Name") && mediaJSON.has("Path")) {
                    val path = mediaJSON.getString("Path")
                    val name = mediaJSON.getString("Name")
                    val parent = mediaJSON.getString("Parent")
                    // RELATIVE_PATH values are not absolute. For example, Path "DCIM/" with Name
                    // "a.mp4" plays "<external storage>/DCIM/a.mp4"; an empty Path plays
                    // "<Parent>/a.mp4".
                    val finalPath = if (path.startsWith("/")) path else if (path.isNotEmpty()) {
                        Environment.getExternalStorageDirectory().toString() + "/" + path + name
                    } else {
                        "$parent/$name"
                    }
                    playVideoFromExternal(externalIntent, finalPath)
                }
            }
        } catch (_: Exception) {
        }
    }

    // Plays the video at the given path, resolving it from the intent URI when blank
    fun resolveRealPathAndPlay(path: String, intent: Intent) {
        // A blank path is resolved from the URI. getRealPathFromUri returning null becomes the
        // text "null" through toString(), and that text selects the MediaStore metadata fallback.
        try {
            Log.e("CHECK_SCREEN", "handlerViaRealPath")
            var realPath = path
            if (realPath.isBlank()) {
                val mainURI = intent.data!!
                realPath = getRealPathFromUri(mainURI).toString()
            }
            if (realPath == "null") {
                // The block runs in its own scope rather than lifecycleScope, so destroying the
                // activity does not cancel it.
                CoroutineScope(Dispatchers.Main).launch {
                    intent.data?.let { resolveExternalVideoPath(getMediaInfo(it), intent) }
                }
            } else {
                // A path that is not the text "null" is passed on as it is, without checking that
                // the file exists.
                playVideoFromExternal(intent, realPath)
            }
        } catch (_: Exception) {
        }
    }

    // Returns the fragment currently shown in the NavHost
    fun getCurrentNavFragment(): Fragment? {
        // The first child of the NavHost's child fragment manager is taken as the shown
        // destination; null is returned when there is no host fragment.
        val fragment = supportFragmentManager.findFragmentById(R.id.main_navigation_graph)
        return if (fragment != null) {
            (supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as NavHostFragment)
                .childFragmentManager?.fragments?.get(0)
        } else null
    }

    // Returns the DashboardFragment if it is the fragment currently shown in the NavHost
    fun getDashboardFragment(): DashboardFragment? {
        // Returns null when there is no host, when the shown fragment is not the dashboard, or
        // when any lookup throws.
        try {
            val mFragmentManager = supportFragmentManager
            if (mFragmentManager != null && mFragmentManager.findFragmentById(R.id.main_navigation_graph) != null) {
                val currentNavFragment =
                    (supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as NavHostFragment)
                        .childFragmentManager?.fragments?.get(0)
                // The return inside the else branch exits the function early, so fragment can only
                // ever hold a DashboardFragment.
                val fragment = if (currentNavFragment is DashboardFragment) currentNavFragment else return null
                return fragment
            }
            return null
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in getDashboardFragment: " + e.message)
            return null
        }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
