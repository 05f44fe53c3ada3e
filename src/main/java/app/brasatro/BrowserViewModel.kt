package app.brasatro

import android.content.Intent
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.models.MediaLink
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.models.database.DownloadItem
import app.ads.AdManager
import app.ads.SingleLiveEvent
import com.google.android.gms.ads.AdView
import com.google.android.ump.ConsentInformation
import video.downloader.save.video.social.media.models.VideoItem
import video.downloader.save.video.social.media.models.entities.LinkDetail
import video.downloader.save.video.social.media.models.entities.LinkDetailViaButton
import video.downloader.save.video.social.media.models.entities.VideoInfo
import video.downloader.save.video.social.media.utils.SharedPreferencesManager

/**
 * The activity-scoped view model shared by MainActivity and its screens (splash, language, tutorial,
 * dashboard and its tabs, the browser and its sheets): parses post links, and carries the state and
 * events these screens hand to each other. App-wide state lives in adManager.
 */
class BrowserViewModel(
    val adManager: AdManager,
    val storage: SharedPreferencesManager,
    val consentInformation: ConsentInformation
) : ViewModel() {

    // ---------- Link parsing ----------
    /** Parses a pasted post link off the main thread; the result goes to adManager.linkResult. */
    fun parseLink(url: String) {
        viewModelScope.launch(Dispatchers.IO) { ParseLinkStarter(url, this@BrowserViewModel).run() }
    }

    /** Parses the post of a video picked in the browser tab; the result goes to adManager.fallbackResult. */
    fun getParsedLinkFromBrowser(url: String) {
        viewModelScope.launch(Dispatchers.IO) { BrowserParseStarter(url, this@BrowserViewModel).run() }
    }

    /** The video picked from the last parse, handed to the download (quality) sheet. */
    /** The shared repository, as the downloads list's callbacks reach it through this view model. */
    val repository: AdManager get() = adManager
    val preferences: AdManager get() = adManager

    var selectedVideoInfo: VideoInfo? = null
    /** The video handed to the in-app browser sheet. */
    var prefetchedInfo: VideoInfo? = null
    var selectedReelofDailog: VideoInfo? = null

    // ---------- MainActivity ----------
    val videoList = MutableLiveData<ArrayList<VideoItem>?>()
    val pendingLink = MutableLiveData<String?>()
    var isExternalIntentHandled = false
    /** Whether the link the activity was started with has been processed. */
    var processedLink = false
    val downloadListChanged = MutableLiveData<Boolean?>()
    var browserSheetState = false

    fun saveProcessedLink(processed: Boolean) {
        processedLink = processed
    }

    // ---------- Splash, language, tutorial ----------
    val isSplashDone = MutableLiveData<Boolean?>()
    val isFirstLaunch = MutableLiveData<Boolean?>()
    val splashCompleted = MutableLiveData<Boolean?>()
    val tutorialDone = MutableLiveData<Boolean?>()

    // ---------- Dashboard ----------
    val adStatus = MutableLiveData<Boolean?>()
    val navigationEvent = MutableLiveData<Boolean?>()
    val premiumStatus = MutableLiveData<Boolean?>()
    val bottomSheetEvent = MutableLiveData<Boolean?>()
    val sharedUrl = MutableLiveData<String?>()
    /** The same link as sharedUrl: MainActivity parks a link shared before the dashboard exists under this name. */
    val sharedLink get() = sharedUrl
    val splashLiveData = MutableLiveData<Intent?>()
    val selectedOption = MutableLiveData<Int?>()
    /**
     * The browser sheet's session, one value under the names its callers use: set when the dashboard starts a
     * resolution search and when the sheet starts browsing the post, set false when it opens the download sheet and
     * cleared when it closes. On true the dashboard (DashboardCallback kind 25) loads the download sheet's native ad
     * and the download interstitial, then sets it false.
     */
    val gotoRatingDialogForBack = SingleLiveEvent<Boolean?>()
    val linkEvent get() = gotoRatingDialogForBack
    val resolutionSearchStarted get() = gotoRatingDialogForBack
    val browsingActive get() = gotoRatingDialogForBack
    val onRatingScenarioCheck = SingleLiveEvent<Boolean?>()
    /**
     * The download sheet's Download click (set true there, as downloadStarted): the dashboard (DashboardCallback
     * kind 24, as snackBarEvent) shows the loaded download interstitial, or else offers the rating, and sets it false.
     */
    val showAnimateToast = SingleLiveEvent<Boolean?>()
    val snackBarEvent get() = showAnimateToast
    val downloadStarted get() = showAnimateToast
    val indicatorMutableData = SingleLiveEvent<Boolean?>()
    var openedViaButton = false
    /** True while a rating dialog is up, so a second one is not opened over it. */
    var ratingDialogShowing = false

    fun canShowRating(): Boolean = !ratingDialogShowing

    fun onRatingShown() {
        ratingDialogShowing = true
    }

    /** Called with the rating dialog's answer. */
    fun resetDialogState() {
        ratingDialogShowing = false
    }

    /** The rating dialog is up (set when the dashboard shows it). */
    fun triggerMapInApp() = onRatingShown()

    /** Forgets the last parsed link, so it can be parsed again. */
    fun reset() {
        linkParsed = false
        processedLink = false
        selectedVideoInfo = null
    }

    /** False on the first run (set at the splash while media permission is not yet granted). */
    fun isNotFirstRun(): Boolean = !adManager.tinyDb.getBoolean("isInitialRun")

    /** The splash timer has run out. */
    fun isSplashReady(): Boolean = splashCompleted.value == true

    // ---------- Browser tab and its sheet ----------
    val loginCheck = MutableLiveData<Boolean?>()
    val loginUser = MutableLiveData<String?>()
    val loginResult = MutableLiveData<Boolean?>()
    val loginState = MutableLiveData<Boolean?>()
    val logoutEvent = MutableLiveData<Boolean?>()
    val permissionGranted = MutableLiveData<Boolean?>()
    val webViewUpdate = MutableLiveData<Boolean?>()
    val downloadSheetShown = MutableLiveData<Boolean?>()
    val downloadSheetData = MutableLiveData<VideoInfo?>()
    val dashStreamDetected = MutableLiveData<Boolean?>()
    /** The same flag as downloadSheetShown: openers of the download sheet set it, the sheet clears it. */
    val sheetVisible get() = downloadSheetShown
    var skipReload = false
    var isSheetOpen = false
    var linkParsed = false
    var linkDetail: LinkDetail? = null
    var linkDetailViaButton: LinkDetailViaButton? = null
    /** The page source the resolution parser reads. */
    var pageHtml = ""
    var browserUrl = ""

    // ---------- Reels sheet ----------
    val currentlyLoadedUrl = MutableLiveData<String?>()
    val openDownloadBottomSheet = MutableLiveData<Boolean?>()
    val parsingFinished = MutableLiveData<Boolean?>()
    val reelSheetShowing = MutableLiveData<Boolean?>()
    val showSnackbarMessage = MutableLiveData<Boolean?>()
    var urlSelected: String? = null
    var isDialogueShowing = false
    var bottomSheetAd: Any? = null
    var adView: AdView? = null

    // ---------- Home tab and the quality sheet ----------
    val downloadState = DownloadState()
    /** The home tab's state, as CallbackAction kind 5 names it. */
    val state get() = downloadState

    /** The home tab's state. */
    class DownloadState {
        /** The paste and download buttons show while the tab takes video links. */
        var isVideoUrlDetected = true
        /** While set, the home tab's native banner neither starts its refresh countdown nor retries. */
        var adsPaused = false
        /** Read by CallbackAction kind 5 (constructed nowhere); nothing sets it. */
        var isReady = false
        val isShowAds = MutableLiveData<Boolean?>()
        val nativeAdVisible = MutableLiveData<Boolean>()
        val downloadReady = MutableLiveData<Boolean?>()
    }

    val onPremiumSelect = MutableLiveData<Boolean?>()
    var isDownloadEnabled = false
    var initialResolution = true
    var audioUrl: String? = null
    /** The DASH streams found for the quality sheet (audio track last). */
    val resolutionResult = MutableLiveData<ArrayList<MediaLink>?>()
    val errorMessage = MutableLiveData<Boolean?>()
    val downloadEvent = MutableLiveData<Boolean?>()
    val noResolutionEvent = MutableLiveData<Boolean?>()
    val dismissEvent = MutableLiveData<Boolean?>()
    val resetEvent = MutableLiveData<Boolean?>()
    /** The chosen row holds its own sound (SD/HD or the audio track): the same flag as initialResolution. */
    var isAudioDownload
        get() = initialResolution
        set(value) { initialResolution = value }
    /** The audio track saved beside a video-only DASH download, to be merged with it. */
    var audioItem: DownloadItem? = null
    var bottomSheetOpen = false
    var pendingRequest: Any? = null
    /** The quality sheet's native ad refresh timer. */
    var countDownTimer: CountDownTimer? = null
    var isTimerActive = false
    var isTimerPaused = false

    /** Starts the refresh timer (the native refresh time, 10 s); [onFinish] runs when it ends. */
    fun startCountDownTimer(onFinish: () -> Unit) {
        countDownTimer?.cancel()
        isTimerActive = true
        countDownTimer = object : CountDownTimer(10_000L, 1_000L) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                isTimerActive = false
                countDownTimer = null
                onFinish()
            }
        }.start()
    }

    // ---------- Downloads list and its item menu ----------
    /** The row whose menu is open, and its position. */
    var currentItem: DownloadItem? = null
    var currentIndex = 0
    /** The position of the row last deleted from the menu, and whether the list changed. */
    val removedPosition = MutableLiveData<Int?>()
    val listChanged = MutableLiveData<Boolean?>()

    /** Deletes the download's row. */
    fun removeItem(item: DownloadItem) {
        adManager.downloadDao.delete(item)
    }

    /** Records the notification id drawn for a new download on its saved ongoing entry. */
    suspend fun saveNotificationId(notificationId: Int, filename: String?, link: String?) {
        val list = storage.readOngoingDownloadsList()
        list.filter { it.downloadItem?.filename == filename && it.downloadItem?.link == link }
            .forEach { it.notificationId = notificationId }
        storage.saveOngoingDownloadsList(list)
    }

    companion object {
        /** Drops the previous parse's video before a new link is parsed. */
        fun prepare(host: BrowserViewModel) {
            host.selectedVideoInfo = null
        }
    }

    /** Set when the reels sheet is closed from its observers (ObserverCallback); nothing observes it. */
    val sheetDismissed = MutableLiveData<Boolean?>()
    /** Set by the browser sheet's LoadStateLambda once its start ran; nothing observes it. */
    val initialized = MutableLiveData<Boolean?>()
}
