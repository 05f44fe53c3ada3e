package app.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import ads.common.AdInterstitialCallback
import ads.common.AppConstants
import ads.common.FacebookUtils
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.flow.Flow
import video.downloader.save.video.social.media.models.VideoItem
import video.downloader.save.video.social.media.models.database.DownloadDao
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.database.FileProgress
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.models.entities.DownloadCompleteDetail
import video.downloader.save.video.social.media.models.entities.RenamedVideoDetail
import video.downloader.save.video.social.media.models.entities.VideoInfo
import video.downloader.save.video.social.media.models.enums.AdPlacement
import video.downloader.save.video.social.media.utils.SharedPreferencesManager
import video.downloader.save.video.social.media.utils.ads.RemoteAdDetails

/**
 * The app-wide state holder (a Koin single): ad loads and the loaded ads, the remote ad settings,
 * the link-parse results, and the events that screens, sheets and the download service pass to
 * each other.
 */
class AdManager(
    val context: Context,
    val tinyDb: TinyDB,
    val remoteConfig: FirebaseRemoteConfig,
    val serviceSharedPref: SharedPreferencesManager,
    val downloadDao: DownloadDao
) {
    /** The activity the language interstitial is loaded for. */
    var activity: Activity? = null
    var appOpenManager: video.downloader.save.video.social.media.utils.ads.AppOpenManager? = null
    /** Posted when the downloads change while MainActivity is connected (MainActivityCallback). */
    val downloadListUpdated = MutableLiveData<Boolean?>()

    /** True once the remote settings fetch has been started. */
    var isInitialized = false

    // ---------- Remote ad settings (filled by RemoteConfigListener) ----------
    val openAppAdSettings = MutableLiveData<RemoteAdDetails?>()
    val splashAdDetails = MutableLiveData<RemoteAdDetails?>()
    val homeNativeDetails = MutableLiveData<RemoteAdDetails?>()
    val interstitialDetails = MutableLiveData<RemoteAdDetails?>()
    val videoBackpressAdSettings = MutableLiveData<RemoteAdDetails?>()
    val exitInterstitialDetails = MutableLiveData<RemoteAdDetails?>()
    val ADS_HELPER = MutableLiveData<RemoteAdDetails?>()
    val languageIntDetails = MutableLiveData<RemoteAdDetails?>()
    val isSettingAdsBanner = MutableLiveData<Boolean?>()
    var isSettingAdsBanner2 = false
    var isSplashSecondInterstitial = false
    var isLanguageInsideNative = false
    var isMetaDataShow = false

    // ---------- Resume (app-open) ad, read by AppOpenManager ----------
    /** The open-app ad may be shown unless the remote settings turned it off. */
    val canShowAppOpen: Boolean
        get() = openAppAdSettings.value?.show ?: true
    val appOpenLoadFailed = MutableLiveData<Boolean?>()
    val appOpenShowing = MutableLiveData<Boolean?>()
    val openAdDismissed = MutableLiveData<Boolean?>()

    // ---------- Loaded ads ----------
    /** Ads kept for re-use by screen slot (slot 0: the home native ad or banner). */
    val pendingAds = HashMap<Int, Any?>()
    var isPendingAdReset = false
    var isNativeAdLoaded = false
    var splashInterstitialAd: InterstitialAd? = null
    var interstitialAd: InterstitialAd? = null
    val interstitialResult = MutableLiveData<InterstitialAd?>()
    val appOpenResult = MutableLiveData<AppOpenAd?>()
    val mainAdResult = MutableLiveData<Any?>()
    val videoResult = MutableLiveData<Any?>()
    val bottomSheetNativeAd = MutableLiveData<NativeAd?>()
    val bottomSheetNativeFailed = MutableLiveData<Boolean?>()
    var isQualitySheetRequested = false
    var nativeAdHandled = false
    val languageNativeAd = MutableLiveData<NativeAd?>()
    var isLanguageNativeLoading = false
    var isLanguageNativeFailed = false
    val bannerAd = MutableLiveData<Any?>()
    val isLoadedAd = MutableLiveData<Any?>()
    var adLoadFailed = false
    val resetAdRequest = MutableLiveData<Boolean?>()
    val adLoadState = MutableLiveData<Boolean?>()
    val interstitialAdSuccess = SingleLiveEvent<Any?>()
    val nativeAdSuccess = SingleLiveEvent<Any?>()
    val bannerAdSuccess = SingleLiveEvent<Any?>()
    var canShowInter = true
    var isFromDownloadNative = false
    val adLoading = MutableLiveData<Boolean?>()
    val adShowing = MutableLiveData<Boolean?>()
    val adDismissed = MutableLiveData<Boolean?>()
    val adEvent = MutableLiveData<Boolean?>()
    val adLoaded = MutableLiveData<Any?>()
    val adError = MutableLiveData<Any?>()
    val ads = MutableLiveData<Boolean?>()
    val clearAds = MutableLiveData<Boolean?>()

    // ---------- Link parsing results ----------
    val linkResult = MutableLiveData<VideoInfo?>()
    val dashboardResult = MutableLiveData<VideoInfo?>()
    val fallbackResult = MutableLiveData<VideoInfo?>()
    val downloadEvent = MutableLiveData<VideoInfo?>()
    var pendingItem: VideoInfo? = null

    // ---------- App and screen events ----------
    val internetAvailable = MutableLiveData<Boolean?>()
    /** Observed by the dashboard as a true/false event (DashboardCallback 16); a shared link itself goes to BrowserViewModel.sharedLink. */
    val sharedLink = MutableLiveData<Boolean?>()
    val permissionGranted = MutableLiveData<Boolean?>()
    val downloadStarted = MutableLiveData<Boolean?>()
    val floatingPlayerRestore = MutableLiveData<Boolean?>()
    val sheetState = MutableLiveData<Boolean?>()
    val pendingTabSwitch = MutableLiveData<Boolean?>()
    val ratingFailure = MutableLiveData<Boolean?>()
    val isBackPressed = MutableLiveData<Boolean?>()
    val resultData = MutableLiveData<Any?>()
    val copytoclipboard = SingleLiveEvent<Boolean?>()
    val partialDownloadCheck = SingleLiveEvent<Boolean?>()
    val animateShowToast = SingleLiveEvent<Boolean?>()
    val firstState = MutableLiveData<Any?>()
    val secondState = MutableLiveData<Any?>()
    val thirdState = MutableLiveData<Any?>()
    var isSheetClosed = false
    var isLinkDialogOpen = false
    var isThumbnailFetching = false
    var browserSheetClosed = false
    /** The dashboard's premium icon is for users without a purchase (purchasedKey, mirrored from the store). */
    val isPremiumIconVisible get() = !tinyDb.getBoolean(AppConstants.purchasedKey)

    // ---------- All videos and the player ----------
    val liveVideoAction = MutableLiveData<ArrayList<VideoItem>?>()
    val liveAdShowEvent = MutableLiveData<Boolean?>()
    val liveVideoOption = MutableLiveData<Int?>()
    val advideoMenuPClicked = MutableLiveData<Boolean?>()
    /** The all-videos item opened in the player or its menu, and its row in the list. */
    var adSettings: VideoItem? = null
    var selectedPosition: Int? = null
    /** The downloaded item opened in the player. */
    var adConfig: DownloadItem? = null
    val openPlayerEvent = MutableLiveData<Boolean?>()
    /** Set when the completed-download notice opens the player. */
    val playerOpened = java.util.concurrent.atomic.AtomicBoolean(false)

    // ---------- Downloads (service and completion) ----------
    val downloadsLiveData = MutableLiveData<List<DownloadItem>?>()
    val mergingLiveData = MutableLiveData<ArrayList<DownloadItem>>()
    val workingLiveData = MutableLiveData<ArrayList<DownloadItem>>()
    var isReporting = false
    var isReportingComplete = false
    var watchItem: DownloadItem? = null
    val downloadFinished = MutableLiveData<Boolean?>()
    val isDownloadingLiveData = MutableLiveData<Boolean?>()
    val activeDownloadLiveData = MutableLiveData<Any?>()
    val activeProgressLiveData = MutableLiveData<Any?>()
    val activeDetailLiveData = MutableLiveData<Any?>()
    val completedItemLiveData = MutableLiveData<DownloadItem?>()
    val downloadCompleteLiveData = MutableLiveData<DownloadCompleteDetail?>()
    val mergeCompleted = MutableLiveData<Boolean?>()
    val mergeDone = MutableLiveData<Boolean?>()
    val mergeInProgress = MutableLiveData<Boolean?>()
    val recentRenamed = MutableLiveData<ArrayList<DownloadItem?>>()

    // ---------- Downloads list ----------
    /** The saved downloads, newest first, paged for the downloads list. */
    val downloadItems: Flow<PagingData<DownloadItem>> = Pager(PagingConfig(pageSize = 20)) {
        @Suppress("UNCHECKED_CAST")
        InterstitialPagerProvider(this, 1).invoke() as PagingSource<Int, DownloadItem>
    }.flow
    /** A download renamed from its menu; the list applies it to the matching row. */
    val renamedVideoLiveData = MutableLiveData<RenamedVideoDetail?>()
    /** True when the list must redraw its rows (a download was removed). */
    val adapterUpdateEvent = MutableLiveData<Boolean?>()
    /** True when the dashboard's downloads badge must be checked. */
    val dashboardUpdateEvent = MutableLiveData<Boolean?>()
    /** True when the item menu must close. */
    val dismissBottomSheetEvent = MutableLiveData<Boolean?>()
    /** The download deleted from its menu, and a tap on the menu's copy-link row. */
    val deletedItem = MutableLiveData<DownloadItem?>()
    val copyLinkEvent = MutableLiveData<Boolean?>()

    init {
        remoteConfig.fetchAndActivate().addOnCompleteListener(RemoteConfigListener(this))
        isInitialized = true
    }

    fun saveBoolean(key: String, value: Boolean) {
        tinyDb.putBoolean(key, value)
    }

    /** Drops the ads kept for re-use. */
    fun resetPendingAds() {
        pendingAds.clear()
    }

    /** Forgets the splash screen's ad results before a new splash. */
    fun resetSplashAds() {
        bannerAd.value = null
        isLoadedAd.value = null
        interstitialAd = null
        adLoadFailed = false
    }

    /**
     * A download finished (or the splash ended): reloads the saved downloads not yet finished into
     * downloadsLiveData, whose ongoing entries the download service starts again.
     */
    fun toggleDownloadComplete() {
        downloadsLiveData.postValue(downloadDao.getDownloads().filter { it.status != 1 })
    }

    fun insert(item: DownloadItem) {
        downloadDao.insertItem(item)
    }

    fun insertProgress(progress: FileProgress) {
        downloadDao.insertProgress(progress)
    }

    fun getLatestDonwloadId(): Int = downloadDao.getLatestDownloadId()

    /** The items still being merged (audio with video). */
    fun getMergingDownloadItems(): ArrayList<DownloadItem> = ArrayList(mergingLiveData.value.orEmpty())

    /** The splash screen's open-app ad; onLoaded gets the ad, onFailed is called on no fill or error. */
    fun loadSplashOpenAd(adUnitId: String, onFailed: () -> Unit, onLoaded: (AppOpenAd, Boolean) -> Unit) {
        Log.e("splashAds", "loadSplashOpenAd $adUnitId")
        AppOpenAd.load(
            context,
            adUnitId,
            AdRequest.Builder().build(),
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            AppOpenLoadCallback(onLoaded, onFailed)
        )
    }

    /** An interstitial for placement; onLoaded gets the InterstitialAd, onFailed is called on failure. */
    fun loadInterstitialAd(adUnitId: String, onFailed: () -> Unit, onLoaded: (Any?) -> Unit, placement: AdPlacement) {
        InterstitialAd.load(context, adUnitId, AdRequest.Builder().build(), AdInterstitialCallback(adUnitId, onFailed, onLoaded, placement))
    }

    /** The quality sheet's native ad, delivered to bottomSheetNativeAd (bottomSheetNativeFailed on failure). */
    fun loadNativeAd(adUnitId: String) {
        isQualitySheetRequested = true
        AdLoader.Builder(context, adUnitId)
            .forNativeAd(NativeAdConsentCallback(0, NativeAdLoadHandler(this, 0)))
            .withAdListener(AdEventListener(0, NativeAdLoadHandler(this, 1)) { })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    /** The first-run language screen's native ad, delivered to languageNativeAd (null on failure). */
    fun loadLanguageScreenNativeAd(adUnitId: String) {
        isLanguageNativeLoading = true
        isLanguageNativeFailed = false
        AdLoader.Builder(context, adUnitId)
            .forNativeAd(NativeAdConsentCallback(0, NativeAdLoadHandler(this, 3)))
            .withAdListener(AdEventListener(0, NativeAdResultHandler({ }, this, 2)) { })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    /** Set false when the dashboard's download-complete interstitial fails to load. */
    val userInteraction = MutableLiveData<Boolean?>()

    /** Parses url again; the result goes to linkResult as a pasted link's does. */
    fun loadData(url: String, refresh: Boolean) {
        Thread { kotlinx.coroutines.runBlocking { FacebookUtils.parseVideoPage(url) { linkResult.postValue(it) } } }.start()
    }

    // Names the dashboard uses for these members.
    val tinyDB: TinyDB get() = tinyDb
    fun putBoolean(key: String, value: Boolean) = saveBoolean(key, value)
    fun loadInterstitial(adUnitId: String, onFailed: () -> Unit, onLoaded: (Any?) -> Unit, placement: AdPlacement) =
        loadInterstitialAd(adUnitId, onFailed, onLoaded, placement)
}
