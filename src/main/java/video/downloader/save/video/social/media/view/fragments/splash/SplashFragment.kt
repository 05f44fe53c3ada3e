/*
 * Runs the app's launch screen: it connects billing, resets shared ad state and session flags,
 * loads the splash ads unless billing reports a purchase, and then moves on to the subscription,
 * language or dashboard screen. onCreate and onViewCreated set things up and hand work to
 * FacebookUtils.runIfFragmentActive. Ad callbacks such as onSplashAdCompleted, onAdsInitialized
 * and onAdFinished either start a SplashCountDownTimer through startTimerForOtherAds or launch
 * coroutines that continue the flow. All of these share remainingTime, countDownTimer, appOpenAd,
 * languageSelectShown and many TinyDB keys. navigateToNextScreen is the only place that picks the
 * next destination, and onDestroyView and onDestroy release timers, handlers and ad callbacks.
 */
package video.downloader.save.video.social.media.view.fragments.splash

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import app.ads.FullScreenAdCallback
import app.ads.AdManager
import app.brasatro.BrowserViewModel
import ads.common.AppConstants
import ads.common.FacebookUtils
import com.fast.billingclient.billing.BillingProcessorViewModel
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlinx.coroutines.launch
import app.splash.SplashAction
import app.splash.SplashAdLoadedReference
import app.splash.SplashAdCoroutine
import app.splash.SplashCallback
import app.splash.SplashCountDownTimer
import app.splash.SplashInitCoroutine
import app.splash.SplashNextScreenCoroutine
import app.splash.SplashTask
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.databinding.SplashScreenLayoutBinding
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.models.enums.AdPlacement
import video.downloader.save.video.social.media.utils.SharedPreferencesManager
import java.lang.ref.WeakReference
import java.util.Calendar
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Splash screen that loads the opening ads, picks the next destination and resets per-launch
 * flags.
 */
class SplashFragment : Fragment() {

    /**
     * Held until shown. showAppOpenAd reads it with !!, so it must be set before that call. It is
     * set back to null after the ad finishes, when the flow moves on, and on teardown.
     */
    var appOpenAd: AppOpenAd? = null
    var binding: SplashScreenLayoutBinding? = null

    var initialized = false
    var interstitialAd: InterstitialAd? = null
    var adRequested = false
    /**
     * Read from TinyDB in onViewCreated. While false, the language screen is the next destination
     * and ad completion starts the countdown instead of proceeding.
     */
    var languageSelectShown = false
    var consentDone = false
    var countDownTimer: CountDownTimer? = null
    /**
     * Whole seconds derived from remainingTime in startTimerForOtherAds. The starting 11000 ms
     * gives 11.
     */
    var remainingSeconds: Int = 4
    var isTimerRunning = false
    var isTimerPaused = false
    /**
     * Milliseconds still to count down, starting at 11000. It is passed to the other-ads countdown
     * and to startTimer when resumeTimer restarts it.
     */
    var remainingTime = 11000L
    val timerStart = 11000L
    /**
     * onAdsInitialized navigates at once only when this equals 2. The starting value 1 leads to
     * the countdown.
     */
    var state = 1
    private val callbackCache = mutableMapOf<Any, Any>()
    private val weakSelf = WeakReference(this)
    private val weakSelfView = WeakReference(this)
    /**
     * Bound to the main thread. Both onDestroyView and onDestroy drop every pending message so
     * nothing runs against a destroyed view.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Scoped to this fragment, whereas splashViewModel is shared with the host activity and keeps
     * its LiveData values after the splash is gone.
     */
    val billingViewModel: BillingProcessorViewModel by viewModel()
    val splashViewModel: BrowserViewModel by activityViewModel()

    var openAppInitDone: Boolean = false
    /**
     * Resolved from Koin when the fragment is constructed, before any lifecycle callback runs.
     */
    val openAdLoader: AdManager = get()
    val tinyDb: TinyDB = get()
    private val preferencesManager: SharedPreferencesManager = get()

    companion object {
        private const val STATE_NONE = 0
    }

    /**
     * Registered in onCreate with this fragment as lifecycle owner, so the dispatcher removes it
     * once the fragment is destroyed.
     */
    private val handleBackPress = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Back navigation is blocked while the splash screen is shown.
        }
    }

    /**
     * Records the Splash_Int request in TinyDB first, then queues SplashTask on the view. Every
     * exception is swallowed, so a failure here does not stop the splash.
     */
    fun sendSplashAdRequest() {
        try {
            FacebookUtils.saveAdRequestStatus(tinyDb, AdPlacement.Splash_Int, true)

            try {
                // If the view does not exist yet, view is null and nothing is posted.
                view?.post(SplashTask(this, 1))
            } catch (e: Exception) {
                Log.e("splashAds", "sendRequestSplashOpenAppAd exception $e")
            }
            FacebookUtils.logTest("SplashFragment Splash Request Send ")

            // Preloads the language screen native ad only when that screen will come next and
            // billing reports no purchase.
            if (!languageSelectShown && !isAvailable) {
                val nativeId =
                    resources.getString(R.string.admob_Language_Screen_Native)
                splashViewModel.adManager.loadLanguageScreenNativeAd(nativeId)
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Called when the splash ad flow ends. First-time users wait on the countdown for other ads.
     * Returning users are marked as initialized and continue through SplashInitCoroutine.
     */
    fun onSplashAdCompleted() {
        try {
            if (!languageSelectShown) {
                startTimerForOtherAds()
            } else {
                splashViewModel.adManager.toggleDownloadComplete()
                tinyDb.putBoolean("OpenAppInitDone", true)
                splashViewModel.isSplashDone.postValue(true)
                appOpenAd = null
                // launchWhenStarted holds the coroutine until the fragment is at least STARTED, so
                // it does not continue while the app is in the background.
                lifecycleScope.launchWhenStarted { SplashInitCoroutine(this@SplashFragment).invokeSuspend() }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Marks this as a first launch with the splash done and records OpenAppInitDone both in memory
     * and in TinyDB before choosing between navigating and counting down.
     */
    fun onAdsInitialized() {
        try {
            splashViewModel.isFirstLaunch.postValue(true)
            splashViewModel.isSplashDone.postValue(true)
            openAppInitDone = true

            splashViewModel.adManager.toggleDownloadComplete()
            tinyDb.putBoolean("OpenAppInitDone", true)

            FacebookUtils.runIfFragmentActive(this@SplashFragment, SplashCallback(this, 9))
            if (state == 2) {
                navigateToNextScreen()
            } else {
                startTimerForOtherAds()
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Records the open ad impression and drops the ad. Only users who already saw the language
     * screen continue from here. launch, unlike launchWhenStarted, starts the coroutine without
     * waiting for STARTED.
     */
    fun onAdFinished() {
        try {
            FacebookUtils.trackAdImpression(tinyDb, "SplashOpenAd")
            appOpenAd = null
            if (languageSelectShown) {
                lifecycleScope.launch { SplashNextScreenCoroutine(this@SplashFragment).invokeSuspend() }
            }
        } catch (e: Exception) {
        }
    }

    fun fetchSplashOpenAd(openAdId: String) {
        try {
            // Skipped when the billing check reports a purchase, so those users never load the
            // splash open ad. A failed load moves on to the next screen.
            if (!isAvailable) {
                openAdLoader.loadSplashOpenAd(
                    openAdId,
                    SplashAction(this, SplashAction.MODE_NAVIGATE),
                    SplashAdLoadedReference(this)
                )
            }
        } catch (e: Exception) {
            Log.e("splashAds", "fetchSplashOpenAd exception $e")
        }
    }


    /**
     * Runs on every launch and returns the per-session TinyDB flags to their starting values, so
     * state left by a previous run cannot carry over.
     */
    fun resetPreferences() {
        try {
            tinyDb.putString("lastUsedURL", "")
            tinyDb.putBoolean("isAboutToExit", false)
            tinyDb.putBoolean("isOpenFromExternal", false)
            tinyDb.putBoolean("isDeletionDialogShowing", false)
            tinyDb.putBoolean("isFirstTimeRequestDone", false)
            tinyDb.putBoolean("onPauseNotFromNotif", true)
            tinyDb.putBoolean("isResumeCalled", false)
            tinyDb.putBoolean("isLoadVideosCalled", false)
            tinyDb.putBoolean("isTutorialOneTimeClicked", false)
            tinyDb.putBoolean("LastDestroyedVidPlay", false)
            tinyDb.putBoolean("LastDestroyedAllVid", false)
            tinyDb.putBoolean("LinkCopied", false)
            // Replaces the recent renamed videos list with an empty one.
            tinyDb.putRenamedList(
                AppConstants.recentRenamedVideosKey,
                ArrayList<Any>()
            )

            FacebookUtils.runIfFragmentActive(this@SplashFragment, SplashCallback(this, 6))
            if (splashViewModel != null) {
                // Get the last date of rating shown
                val lastDateOfRating = splashViewModel.adManager.tinyDb.getString("last_date_of_rating_shown")

                // Get the current date in the format "d-m-y"
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = System.currentTimeMillis()
                // MONTH is zero-based, hence the +1. Day and month are not zero-padded, so the
                // stored value must have been written in the same format for the comparison to
                // match.
                val currentDate = "${calendar.get(Calendar.DAY_OF_MONTH)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.YEAR)}"

                // Reset the daily rating flags when the day has changed
                if (lastDateOfRating != currentDate) {
                    splashViewModel.adManager.tinyDb.putBoolean("isSplashRatingShown", false)
                    splashViewModel.adManager.tinyDb.putBoolean("isVideoBPRatingShown", false)
                }

                // Unlike the two flags above, this one is reset on every launch, whatever the
                // date.
                splashViewModel.adManager.tinyDb.putBoolean("isDownloadRatingShown", false)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Read fresh on each access. A true result is treated as a purchase: onCreate stores it under
     * purchasedKey, and ad loading and the subscription route are skipped.
     */
    private val isAvailable: Boolean
        get() = billingViewModel.isAvailable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Portrait is requested before super.onCreate and again in onViewCreated and onResume.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        FacebookUtils.logTest("SplashFragment onCreate remaining $remainingTime")
        try {
            billingViewModel.billingRepository.billingManager.startBillingConnection()
            AppConstants.renamedVideos = null
            AppConstants.nativeAd = null
            AppConstants.interstitialLoading = false
            // Clears ads left pending by the ad manager, together with the AppConstants ad fields
            // reset around it.
            openAdLoader.resetPendingAds()
            AppConstants.secondInterstitialLoading = false
            if (isAvailable) {
                openAdLoader.saveBoolean(AppConstants.purchasedKey, true)
                FacebookUtils.logTest("CheckIsBillbillingModel if Splash onCreate")
            } else {
                openAdLoader.saveBoolean(AppConstants.purchasedKey, false)
                FacebookUtils.logTest("CheckIsBillbillingModel else Splash onCreate $remainingTime")
            }
        } catch (e: Exception) {
        }
        // Registering with this fragment as owner makes the blocking back handler active only
        // while the fragment is at least STARTED.
        try {
            (activity as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(
                this,
                handleBackPress
            )
        } catch (ex: Exception) {
            Log.e("PauseReason", ex.localizedMessage!!)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            // These flags must be read before SplashCallback runs below, since the ad and
            // navigation paths check languageSelectShown.
            languageSelectShown = tinyDb.getBoolean("lang_select_screen_shown")
            consentDone = tinyDb.getBoolean("is_consent_done")
            val interstitial = AppConstants.interstitialLoadCallback
        } catch (e: Exception) {
        }
        FacebookUtils.runIfFragmentActive(this, SplashCallback(this, 5))
    }


    private var lastNavigationTime = 0L
    /**
     * Debounce window in milliseconds for navigateToNextScreen.
     */
    private val navigationDelay = 1000
    fun navigateToNextScreen() {
        try {
            activity?.let {

                // Only a call more than 1000 ms after the last accepted one passes. For example,
                // calls at 5000 and 5600 ms of uptime differ by 600, so the second call is
                // ignored.
                if (SystemClock.elapsedRealtime() - lastNavigationTime > navigationDelay)
                {
                    Log.e("splashAds", "nextPage called")
                    // Stamped before the checks below, so even a call that then returns early
                    // blocks further calls for a second.
                    lastNavigationTime = SystemClock.elapsedRealtime()
                    val navHostFragment =
                        activity?.supportFragmentManager
                            ?.findFragmentById(R.id.main_navigation_graph) as? NavHostFragment
                            ?: return
                    val navController =
                        navHostFragment.navController ?: return
                    val currentDestination =
                        navController.currentDestination ?: return
                    // Navigation only starts from the splash destination. If another callback
                    // already moved away, this call does nothing.
                    if (currentDestination.id != R.id.splash_fragment) {
                        return
                    }
                    // The subscription screen is offered once the stored time has passed, billing
                    // reports no purchase and the network is up. The next offer is then pushed
                    // 86,400,000 ms (24 hours) ahead.
                    if (System.currentTimeMillis() > preferencesManager.isSubscriptionScreenTime() && !isAvailable) {
                        if (FacebookUtils.isNetworkAvailable(it.applicationContext)) {
                            preferencesManager.clearSubscriptionScreenTime()
                            preferencesManager.setSubscriptionScreenTime( System.currentTimeMillis() + (24 * 60 * 60 * 1000L))

                            FacebookUtils.logTest("SplashFragment nextScreen 2 ")
                            val bundle = Bundle().apply {
                                // Tells the subscription screen it was opened from the splash.
                                putBoolean("IS_FROM_SPLASH", true)
                            }
                            findNavController().navigate(
                                R.id.action_splash_fragment_to_subscriptionFragment, bundle
                            )
                            return
                        }
                    }
                    // Without a subscription redirect, first-time users go to language selection
                    // and everyone else goes to the dashboard.
                    if (!languageSelectShown) {
                        FacebookUtils.logTest("SplashFragment nextScreen 3 ")
                        navController.navigate(
                            R.id.action_splash_fragment_to_selectLanguage,
                            null
                        )
                    } else {
                        FacebookUtils.logTest("SplashFragment nextScreen 4 ")
                        navController.navigate(
                            R.id.action_splash_to_dashboard,
                            null
                        )
                    }
                }
            }
        } catch (e: Exception) {
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Cleared in onDestroyView. The !! below relies on the assignment just made.
        binding =
            SplashScreenLayoutBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onPause() {
        Log.e("showGDPRScreen", "showGDPRScreen: onPause")
        super.onPause()
    }

    override fun onResume() {
        try {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        super.onResume()
    }

    /**
     * The countdown stops while the app is in the background; MainActivity.onRestart starts it
     * again from remainingTime.
     */
    override fun onStop() {
        super.onStop()
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
            // Marked as paused only if a timer was actually running, so a stop before any
            // countdown leaves the flag false.
            isTimerPaused = true
        }
    }

    fun startTimer(duration: Long) {
        isTimerRunning = true
        // Mode 0 of SplashCountDownTimer is used here, while startTimerForOtherAds uses mode 1.
        countDownTimer = SplashCountDownTimer(duration, this, 0).start()
    }

    fun resumeTimer() {
        isTimerPaused = false
        // Cancels any existing timer first so that two countdowns never run at once.
        countDownTimer?.cancel()
        startTimer(remainingTime)
    }
    fun startTimerForOtherAds() {
        try {
            // The countdown runs only while neither an ad-loaded value nor an interstitial exists.
            // Otherwise the splash finishes immediately through SplashAdCoroutine. For example,
            // remainingTime 7500 gives remainingSeconds 7, since integer division drops the
            // fraction.
            if (splashViewModel.adManager.isLoadedAd.value == null && splashViewModel.adManager.interstitialAd == null) {
                remainingSeconds = (remainingTime / 1000).toInt()

                Log.e(
                    "splashAds",
                    "cal: setupTimerForOtherAds counter $remainingSeconds timerStart $remainingTime "
                )
                isTimerRunning = true
                countDownTimer = SplashCountDownTimer(remainingTime, this, 1).start()
            } else {
                splashViewModel.adManager.toggleDownloadComplete()
                tinyDb.putBoolean("OpenAppInitDone", true)
                splashViewModel.isSplashDone.postValue(true)
                lifecycleScope.launchWhenStarted { SplashAdCoroutine(this@SplashFragment).invokeSuspend() }
                appOpenAd = null
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Preconditions: appOpenAd is non-null and the fragment is attached to an activity. Both are
     * read before the try, so a failure there is not caught.
     */
    fun showAppOpenAd() {
        val ad = appOpenAd!!
        val hostActivity = requireActivity()
        val callback1 = SplashAction(this, 2)
        val callback2 = SplashAction(this, 3)
        val callback3 = SplashAction(this, 4)
        try {
            // The callback is attached before show so that the three SplashAction handlers receive
            // the ad's full-screen events.
            ad.fullScreenContentCallback = FullScreenAdCallback(callback1, callback2, callback3)
            ad.show(hostActivity)
        } catch (e: Exception) {
        }
    }




    /**
     * Releases everything tied to the view: the shared load state, queued messages, the binding,
     * the timer and every ad callback. If that block throws, only callbackCache is cleared and the
     * pending ads are left.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            splashViewModel.adManager.adLoadState.postValue(null)
        } catch (e: Exception) {
        }
        try {
            weakSelfView.clear()
            handler.removeCallbacksAndMessages(null)
            binding = null
            countDownTimer?.cancel()
            countDownTimer = null
            weakSelf.clear()
            interstitialAd?.fullScreenContentCallback = null
            appOpenAd?.fullScreenContentCallback = null
            AppConstants.interstitialLoadCallback = null
            openAdLoader.splashInterstitialAd = null
            interstitialAd = null
            appOpenAd = null
        } catch (e: Exception) {
            callbackCache.clear()
            return
        }

        val pendingMap = openAdLoader.pendingAds
        try {
            // Empties the ad manager's pending map through its values and keys views.
            pendingMap.values.clear()
            pendingMap.keys.clear()
        } catch (e: Exception) {
        }
        callbackCache.clear()
    }

    /**
     * Stops the countdown when the fragment leaves its activity, without clearing the timer
     * reference.
     */
    override fun onDetach() {
        try {
            isTimerRunning = false
            countDownTimer?.cancel()
        } catch (_: Exception) {
        }
        super.onDetach()
    }

    /**
     * Repeats the view teardown for the case where onDestroyView did not release everything.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            splashViewModel.adManager.adLoadState.postValue(null)
        } catch (e: Exception) {
        }

        try {
            weakSelfView.clear()
            handler.removeCallbacksAndMessages(null)
            val b = binding
            // The root's children are removed only while the binding is still set. After
            // onDestroyView has run, the binding is null and this step is skipped.
            if(b!=null) {
                val rootCon = binding!!.root as? ConstraintLayout
                if (rootCon != null) {
                    rootCon.removeAllViews()
                }
            }

            binding = null
            countDownTimer?.cancel()
            countDownTimer = null
            weakSelf.clear()
            interstitialAd?.fullScreenContentCallback = null
            AppConstants.interstitialLoadCallback = null
            openAdLoader.splashInterstitialAd = null

            appOpenAd?.fullScreenContentCallback = null
            interstitialAd = null
            appOpenAd = null
        } catch (e: Exception) {
        }
    }
}
