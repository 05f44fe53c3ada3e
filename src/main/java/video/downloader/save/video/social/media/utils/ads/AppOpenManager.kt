/*
 * Decides when an app-open ad may be requested and shown, based on activity and process lifecycle
 * events. The init block registers this object for per-activity callbacks and for process
 * ON_START. fetchAd requests an ad only if none is loaded or pending, the user has not purchased
 * and the network is up. The pause and destroy callbacks write flags to TinyDB. onActivityResumed
 * reads those flags and posts AppOpenResumeTask for MainActivity, and onStart posts it on process
 * start. The loaded ad lives in the shared AppConstants.appOpenAd slot, which this class only
 * reads and clears.
 */
package video.downloader.save.video.social.media.utils.ads

import ads.common.FacebookUtils
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.fragment.NavHostFragment
import ads.loader.AppOpenLoadCallback
import ads.loader.AppOpenResumeTask
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import ads.common.AppConstants
import app.ads.AdManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Date
import video.downloader.save.video.social.media.FacebookApplication
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.utils.permissions.PermissionsActivity
import video.downloader.save.video.social.media.view.activities.AllVidoesActivity
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment
import video.downloader.save.video.social.media.view.fragments.language.LanguageFragment
import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment

class AppOpenManager(val application: FacebookApplication) : Application.ActivityLifecycleCallbacks,
    LifecycleObserver, KoinComponent {

    /**
     * Set on every start and resume. It is cleared by the AppExit pause and by destroying
     * MainActivity while the dashboard is shown. getCurrentFragment and onStart depend on it.
     */
    var currentActivity: Activity? = null
    var loadCallback: AppOpenLoadCallback? = null
    /**
     * Epoch milliseconds compared with Date().time in isAdAvailable. Nothing in this class writes
     * it.
     */
    var adLoadTime: Long = 0

    /**
     * Resolved by Koin on the first getTinyDb call, not at construction.
     */
    val tinyDbLazy: Lazy<TinyDB> = inject()
    /**
     * Resolved lazily, so AdManager can construct this while Koin is still creating AdManager.
     */
    val remoteConfig: AdManager by inject()

    /**
     * Set once a load has been started. While AppConstants.appOpenAd is still null, it makes
     * isAdAvailable return true, so fetchAd returns early.
     */
    var adRequested = false

    companion object {
        var isAppOpenAdShowing = false
    }

    init {
        Log.e("TAG", "63434634 trest : " )
            // Registered in init, so lifecycle events reach this object from the moment it is
            // constructed.
            application.registerActivityLifecycleCallbacks(this)
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun fetchAd() {
        if (isAdAvailable() || getTinyDb().getBoolean(AppConstants.purchasedKey) || !FacebookUtils.isNetworkAvailable(application)) {
            FacebookUtils.logTest("AppOpenManager fetchAd else")
            return
        }

        // Each request gets a new callback holding this manager, so the async result can reach it.
        loadCallback = AppOpenLoadCallback(this)
        FacebookUtils.logTest("AppOpenManager fetchAd request send")
        val request = AdRequest.Builder().build()
        loadCallback?.let {
            AppOpenAd.load(
                application,
                application.getString(R.string.admob_Open_App_Ad), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, it
            )
        }
        // Set right after AppOpenAd.load returns, without waiting for the load to succeed or fail.
        this.adRequested = true
    }

    fun isAdAvailable(): Boolean {
        // a pending request also counts, so no second request is sent
        return if (AppConstants.appOpenAd == null && adRequested) {
            true
        } else {
            // a loaded ad is used for at most four hours
            AppConstants.appOpenAd != null && (Date().time - adLoadTime < 14400000L)
        }
    }


    override fun onActivityCreated(p0: Activity, p1: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }


    /**
     * Does nothing until "isFirstTimeRequestDone" is true. It first clears the shown-dialog flags,
     * then posts the resume task only if all of these hold: MainActivity is on DashboardFragment,
     * none of the pause or destroy flags are set, "onPauseNotFromNotif" is true, and the user has
     * not purchased.
     */
    override fun onActivityResumed(activity: Activity) {
        val isFirstTimeRequest = getTinyDb().getBoolean("isFirstTimeRequestDone")
        currentActivity = activity
        Log.e("onActivityResumed", "onActivityResumed: currentActivity $currentActivity")
        if (isFirstTimeRequest) {
            if (getTinyDb().getBoolean("isShareDialogShown")) {
                getTinyDb().putBoolean("isShareDialogShown", false)
            }

            if (getTinyDb().getBoolean("isVideoRepostShown")) {
                getTinyDb().putBoolean("isVideoRepostShown", false)
            }

            if (getTinyDb().getBoolean("isVideoShareShown")) {
                getTinyDb().putBoolean("LastPausedVidShare", false)
            }

            // The flags in this condition are written by onActivityPaused and onActivityDestroyed.
            // Example: leaving for PermissionsActivity sets LastPausedTed, so returning to
            // MainActivity posts nothing until that activity is destroyed and the flag is reset.
            if (currentActivity is MainActivity && !getTinyDb().getBoolean("LastPausedTed")
                && !getTinyDb().getBoolean("LastPausedAd") && !getTinyDb().getBoolean("LastPausedBilling")
                && !getTinyDb().getBoolean("LastPausedShare")
                && !getTinyDb().getBoolean("LastPausedRepost")
                && !getTinyDb().getBoolean("LastPausedVidShare")
                && !getTinyDb().getBoolean("isPermissionDialogDisplayed")
                && !getTinyDb().getBoolean("LastDestroyedVidPlay")
                && !getTinyDb().getBoolean("LastDestroyedAllVid")
            ) {
                if (getTinyDb().getBoolean("onPauseNotFromNotif")) {
                    if ((currentActivity is MainActivity) && getCurrentFragment() != null && getCurrentFragment() is DashboardFragment) {
                        if (!getTinyDb().getBoolean(AppConstants.purchasedKey)) {
                            // Delayed 500 ms on the main looper, so the resumed activity is in
                            // place before the task runs.
                            Handler(Looper.getMainLooper()).postDelayed(
                                AppOpenResumeTask(this, 0),
                                500
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Records which activity paused, so the next resume can tell a return from a permission
     * screen, an ad or a dialog apart from a real return to the app.
     */
    override fun onActivityPaused(activity: Activity) {
        FacebookUtils.logTest("AppOpenManager onActivityPaused called")
        if (activity is PermissionsActivity) {
            getTinyDb().putBoolean("LastPausedTed", true)
        }

        if (activity is AdActivity) {
            getTinyDb().putBoolean("LastPausedAd", true)
        }
        // Each LastPaused flag is copied from its dialog flag in both directions, so a true value
        // left over from an earlier pause does not block later resumes.
        if (activity is MainActivity) {
            if (getTinyDb().getBoolean("isShareDialogShown")) {
                getTinyDb().putBoolean("LastPausedShare", true)
            }

            if (getTinyDb().getBoolean("isVideoRepostShown")) {
                getTinyDb().putBoolean("LastPausedRepost", true)
            }

            if (getTinyDb().getBoolean("isVideoShareShown")) {
                getTinyDb().putBoolean("LastPausedVidShare", true)
            }

            if (!getTinyDb().getBoolean("isShareDialogShown")) {
                getTinyDb().putBoolean("LastPausedShare", false)
            }

            if (!getTinyDb().getBoolean("isVideoRepostShown")) {
                getTinyDb().putBoolean("LastPausedRepost", false)
            }

            if (!getTinyDb().getBoolean("isVideoShareShown")) {
                getTinyDb().putBoolean("LastPausedVidShare", false)
            }

            // The AppExit flag is reset after use, so only one exit drops the cached ad and the
            // activity reference.
            if (getTinyDb().getBoolean("AppExit")) {
                FacebookUtils.logTest("AppOpenManager onActivityPaused App Exit")
                AppConstants.appOpenAd = null
                currentActivity = null
                getTinyDb().putBoolean("AppExit", false)
            }
        }
    }

    override fun onActivityStopped(p0: Activity) {
    }

    override fun onActivitySaveInstanceState(p0: Activity, p1: Bundle) {
    }

    /**
     * For MainActivity, the cached ad and activity are dropped only when the dashboard is the
     * visible fragment. Other activities reset their pause flags or set destroyed flags, and the
     * destroyed flags are not cleared in this class.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (activity is MainActivity) {
            if (getCurrentFragment() != null && getCurrentFragment() is DashboardFragment) {
                AppConstants.appOpenAd = null
                currentActivity = null
            }
        } else {
            if (activity is PermissionsActivity) {
                getTinyDb().putBoolean("LastPausedTed", false)
            }
            if (activity is AdActivity) {
                getTinyDb().putBoolean("LastPausedAd", false)
            }
            if (activity is VideoPlayerActivity) {
                getTinyDb().putBoolean("LastDestroyedVidPlay", true)
            }
            if (activity is AllVidoesActivity) {
                getTinyDb().putBoolean("LastDestroyedAllVid", true)
            }
        }
    }

    /**
     * Runs on process-level ON_START through ProcessLifecycleOwner. It does nothing when no
     * activity is recorded, when the splash or language screen is showing, or when the user has
     * purchased. Any exception is printed rather than thrown.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        try {
            FacebookUtils.logTest("AppOpenManager onStart call")
            if (currentActivity != null) {
                val isSplashFragment =
                    getCurrentFragment() != null && getCurrentFragment() is SplashFragment
                val isLanguageFragment =
                    getCurrentFragment() != null && getCurrentFragment() is LanguageFragment
                if (!isSplashFragment && !isLanguageFragment) {
                    if (!getTinyDb().getBoolean(AppConstants.purchasedKey)) {
                        Handler(Looper.getMainLooper()).postDelayed(
                            AppOpenResumeTask(this, 1),
                            500
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looks up the NavHostFragment at R.id.main_navigation_graph in MainActivity and returns its
     * first child fragment. A failed cast or an empty child list throws inside the try and yields
     * null, as does any activity other than MainActivity.
     */
    fun getCurrentFragment(): Fragment? {
        var fragment: Fragment? = null
        try {
            if (currentActivity != null && currentActivity is MainActivity) {
                if ((currentActivity as MainActivity).supportFragmentManager?.findFragmentById(
                        R.id.main_navigation_graph
                    ) != null) {
                    fragment = ((currentActivity as MainActivity).supportFragmentManager
                        ?.findFragmentById(R.id.main_navigation_graph) as NavHostFragment)
                        .childFragmentManager.fragments[0]
                }
            }
        } catch (e: Exception) {
            // no current fragment is reported as null
        }
        return fragment
    }

    /**
     * Forces the lazy Koin lookup, so the first call resolves TinyDB and later calls reuse it.
     */
    fun getTinyDb(): TinyDB {
        return tinyDbLazy.value
    }
}
