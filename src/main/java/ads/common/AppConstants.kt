/*
 * Holds process-wide mutable state that ad and download code share: loaded ad objects and their
 * loading flags, native ad counters, callbacks, screen flags, preference keys, user agents and
 * URLs. As a Kotlin object it is created once, on first access, and the init block logs at that
 * moment. Several properties are aliases. exitInterstitialAd reads and writes
 * secondInterstitialAd, and downloadCallback reads and writes callback. The vals at the end repeat
 * constants under other names, so changing a constant also changes its aliases. Nothing here
 * synchronizes access.
 */
package ads.common

import android.content.Context
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import functions.ResultCallback
import ads.common.FacebookUtils as BrowserLinkParser
import java.util.ArrayList

object AppConstants {

    var callback: ResultCallback? = null
    /**
     * A plain var slot; nothing here sets it or ties it to the interstitial fields below.
     */
    var interstitialLoadCallback: InterstitialAdLoadCallback? = null

    var interstitialAd: InterstitialAd? = null
    /**
     * Each loading flag is a plain var with no link to the ad slot beside it, and nothing in this
     * object sets or clears them together.
     */
    var interstitialLoading: Boolean = false
    var secondInterstitialAd: InterstitialAd? = null
    var secondInterstitialLoading: Boolean = false
    var appOpenAd: AppOpenAd? = null
    var appOpenLoading = false
    /**
     * The list's contents stay mutable for every user of it; SplashFragment drops the list.
     */
    var renamedVideos: ArrayList<Any>? = ArrayList<Any>()
    var nativeAd: NativeAd? = null

    var secondNativeAd: NativeAd? = null
    /**
     * The counters start at 0, and no bound or reset is enforced here.
     */
    var nativeAdCount: Int = 0
    var nativeAdIndex: Int = 0
    var adRequestCount: Int = 0

    var adsEnabled = false

    /**
     * This runs once, when the object is first touched, so the log marks first use rather than
     * process start.
     */
    init {
        BrowserLinkParser.log("AppOpenManager AppConstants")
    }

    /**
     * These are plain vals, not const, so they are read through the object's getters and can't
     * serve as annotation arguments.
     */
    val MOBILE_USER_AGENT =
        "Mozilla/5.0 (Linux; Android 6.0.1; SM-J500M Build/MMB29M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Mobile Safari/537.36"
    val KEY_IS_RATED = "isRated"
    val KEY_PLAYER_HINT = "player_hint"
    val KEY_IS_FIRST = "is_first"
    val KEY_IS_PURCHASED = "is_purchased"
    val KEY_IS_TUTORIAL = "is_tutorial"
    val TYPE_FIRST = 1
    val TYPE_SECOND = 2
    val KEY_SELECTED_LANGUAGE = "SELECTED_LANGUAGE"
    val POSTMAN_USER_AGENT = "PostmanRuntime/7.26.8"
    val KEY_RECENT_RENAMED_VIDEOS = "recentRenamedVideos"
    val KEY_IN_PROGRESS_DOWNLOADS = "InProgressDownloads"
    val KEY_MERGE_PENDING_DOWNLOADS = "MergePendingDownloads"
    val FACEBOOK_MOBILE_URL = "https://m.facebook.com/"
    val FACEBOOK_WATCH_URL = "https://m.facebook.com/watch"
    val FACEBOOK_HOME_URL = "https://m.facebook.com/home.php"

    /**
     * Stays empty until some caller assigns a language.
     */
    var selectedLanguage: String = ""

    /** The exit interstitial: the ad loaded into secondInterstitialAd. */
    var exitInterstitialAd: InterstitialAd?
        get() = secondInterstitialAd
        set(value) {
            secondInterstitialAd = value
        }
    var downloadCallback: ResultCallback?
        get() = callback
        set(value) {
            callback = value
        }
    var isExitCalled = false
    var isFromPremium = false
    var isSheetBlocked = false
    var skipCopiedLinkCheck = false
    var isBackFromSubscription = false
    /**
     * Starts empty and is only a holder; nothing here fills it.
     */
    var currentUrl: String = ""
    /**
     * Typed Any?, so every reader has to cast whatever was stored.
     */
    var pendingAction: Any? = null

    // Other names callers use for the keys, agents and types above.
    val purchasedKey = KEY_IS_PURCHASED
    val IS_PURCHASED_KEY = KEY_IS_PURCHASED
    val ratedKey = KEY_IS_RATED
    val RATING_DONE_KEY = KEY_IS_RATED
    val playerHintKey = KEY_PLAYER_HINT
    val firstLaunchKey = KEY_IS_FIRST
    val tutorialKey = KEY_IS_TUTORIAL
    val languageKey = KEY_SELECTED_LANGUAGE
    val recentRenamedVideosKey = KEY_RECENT_RENAMED_VIDEOS
    val inProgressDownloadsKey = KEY_IN_PROGRESS_DOWNLOADS
    val PENDING_DOWNLOADS_KEY = KEY_IN_PROGRESS_DOWNLOADS
    val mergePendingDownloadsKey = KEY_MERGE_PENDING_DOWNLOADS
    val userAgent = MOBILE_USER_AGENT
    val USER_AGENT = MOBILE_USER_AGENT
    val facebookHomeUrl = FACEBOOK_MOBILE_URL
    val facebookWatchUrl = FACEBOOK_WATCH_URL
    val facebookHomePhpUrl = FACEBOOK_HOME_URL
    val versionOne = TYPE_FIRST
    val versionTwo = TYPE_SECOND
    /** The download-screen native ad's type. */
    val nativeAdFallback = TYPE_FIRST
    /**
     * These two keys have no KEY_ constant behind them, so each literal here is the only source of
     * its value.
     */
    val EXIT_RATING_KEY = "isExitRatingShown"
    val subScriptionIsSkippedKey = "isSubscriptionSkipped"

    // No-op hook; it does nothing with its arguments.
    fun setupAds(context:Context,adAppId:String,appSecret:String){
    }

}
