/*
 * ViewModel that shows the native banner and keeps loaded ads in repo.pendingAds, keyed by screen
 * slot, so a later request can reuse them instead of loading again. requestLoadNativeBanner
 * chooses between a placeholder, a cached NativeAd, a cached AdView or a new ParseHost request.
 * New results return through NativeLoadResultHandler and handleAfterLoadNative, which posts a
 * NativeAdInflater. A countdown timer, paused and restarted by the caller, runs a caller-supplied
 * callback. The active flag, cleared in onCleared, turns late results into no-ops.
 */
package ads.nativebanner

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModel
import ads.common.FacebookUtils
import app.ads.AdManager
import ads.loader.RemoteConfigInit
import adcallbacks.NativeAdResultCallback
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import adrequest.ParseHost
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.utils.ads.NativeBannerRemote

class NativeBannerViewModel(
    val repo: AdManager,
    val context: Context
) : ViewModel() {
    /**
     * Passed to each new HomeCountDownTimer; this class itself only reads it.
     */
    var remainingMillis = 0L
    var countDownTimer: HomeCountDownTimer? = null
    /**
     * Set by pauseCountDownTimer and cleared by restartCountDownTimer; while it is set,
     * startCountDownTimer starts no timer.
     */
    var paused = false
    /** Set when the dashboard pauses the banner for its loading dialog. */
    var pausedFromDashboard = false
    /**
     * True from init until onCleared; handleAfterLoadNative and both result handlers return early
     * when it is false.
     */
    var active = false

    init {
        FacebookUtils.logTest("NativeBannerModel init called")
        Log.d("App_TESTING", ":NativeBannerModel init called ")

        active = true
    }

    /**
     * Moves the cached AdView of slot adScreen into the container, detaching it from any old
     * parent first because a view may have only one parent. The nativeBannerViewModel AdView is
     * only handed to callback. An empty pendingAds does nothing; a missing or non-AdView entry in
     * a non-empty map makes the cast throw.
     */
    fun showCachedAdView(
        adContainerView: FrameLayout?,
        nativeBannerViewModel: AdView,
        adScreen: Int,
        callback: AdViewCallback
    ) {
        if (repo.pendingAds.isNotEmpty()) {
            val cachedAd = repo.pendingAds[adScreen] as AdView
            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            adContainerView?.removeAllViews()
            (cachedAd.parent as? ViewGroup)?.removeView(cachedAd)
            adContainerView?.addView(cachedAd, params)
            adContainerView?.visibility = View.VISIBLE
            callback(nativeBannerViewModel)
        }
    }

    /**
     * Caches the ad under adScreen, shows a placeholder, and posts a NativeAdInflater that binds
     * the ad when the container's queue runs it. A null ad hides and empties the container and
     * reports null. adScreen is also the inflater's media mode: slot 0 binds media.
     */
    fun handleAfterLoadNative(
        nativeAd: NativeAd?,
        nativeBannerLayout: FrameLayout?,
        fadeIn: Boolean,
        layoutRes: Int,
        adScreen: Int,
        onResult: NativeAdResultCallback
    ) {
        if (!active) return

        nativeAd ?: run {
            nativeBannerLayout?.visibility = View.GONE
            nativeBannerLayout?.removeAllViews()
            onResult(null)
            return
        }

        repo.pendingAds.put(adScreen, nativeAd)
        FacebookUtils.logTest("NativeBannerModel handleAfterLoadNative  } else {")

        nativeBannerLayout?.let { layout ->
            StateObserver.showAdPlaceholder(layout, fadeIn, layoutRes)
        }

        synchronized(this) {
            nativeBannerLayout?.post(
                NativeAdInflater(this, layoutRes, adScreen, nativeBannerLayout, nativeAd)
            )
        }

        // Runs right after posting, so the callback fires before the inflater has bound the ad.
        onResult(nativeAd)
    }


    fun pause() = pauseCountDownTimer()

    /**
     * Cancels and drops the timer and marks the banner paused, so that restartCountDownTimer can
     * later start a fresh one.
     */
    fun pauseCountDownTimer() {
        if (countDownTimer == null) {
            FacebookUtils.logTest("HomeNativeBannerExperiment pauseCountDownTimer if")
        } else {
            FacebookUtils.logTest("HomeNativeBannerExperiment pauseCountDownTimer else")
        }

        countDownTimer?.cancel()

        FacebookUtils.logTest("countdowntimeisnull pauseCountDownTimer")

        countDownTimer = null
        paused = true
    }

    /**
     * Parses the quality_banner_native_release remote value as JSON. An empty or missing value,
     * malformed JSON or any other exception yields a default NativeBannerRemote instead of an
     * error.
     */
    fun fetchRemoteConfig(): NativeBannerRemote {
        return try {
            RemoteConfigInit.remoteConfig
            val remoteConfigData =
                repo.remoteConfig.getValue("quality_banner_native_release")?.asString()

            if (remoteConfigData.isNullOrEmpty()) {
                NativeBannerRemote()
            } else {
                FacebookUtils.logTest("firebasevalue remoteAfterLoadNativeBannerViewer: $remoteConfigData")
                Gson().fromJson(remoteConfigData, NativeBannerRemote::class.java)
            }
        } catch (e: JsonSyntaxException) {
            NativeBannerRemote()
        } catch (e: Exception) {
            NativeBannerRemote()
        }
    }


    /**
     * Acts only after a pause: it clears paused and starts a timer only when none exists and slot
     * 0 holds a NativeAd. An AdView or an empty slot 0 leaves no timer running.
     */
    fun restartCountDownTimer(timerCallBack: () -> Unit) {
        try {
            FacebookUtils.logTest("HomeNativeBannerExperiment restartCountDownTimer onPauseScreen $paused")
            if (paused) {
                paused = false
                if (countDownTimer == null) {
                    val anyValue = repo.pendingAds[0]
                    if (anyValue is NativeAd) {
                        startCountDownTimer(timerCallBack)
                    } else {
                        FacebookUtils.logTest("HomeNativeBannerExperiment restartCountDownTimer 2")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any existing timer is cancelled first, so two never run at once. While paused, the cancelled
     * reference is kept and no new timer starts.
     */
    fun startCountDownTimer(callBackTimerFinish: () -> Unit) {
        FacebookUtils.logTest("HomeNativeBannerExperiment startCountDownTimer called onPauseScreen $paused")
        countDownTimer?.cancel()
        if (!paused) {
            countDownTimer = null

            FacebookUtils.logTest("HomeNativeBannerExperiment onPauseScreen")

            countDownTimer = HomeCountDownTimer(this, callBackTimerFinish, remainingMillis, 0)
            countDownTimer?.start()
        }
    }

    /**
     * Clearing active stops the result handlers and handleAfterLoadNative from touching views; the
     * timer is cancelled and dropped.
     */
    public override fun onCleared() {
        active = false
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Shows the native banner in adContainer: a cached ad of slot 0 again, or else a new request
     * (see ParseHost). layoutRes is the native ad layout, also drawn as the loading shimmer.
     */
    fun requestLoadNativeBanner(
        remote: NativeBannerRemote,
        adContainer: FrameLayout?,
        shimmerPreview: Boolean,
        refresh: Boolean = false,
        resultCallback: (Any?) -> Any?,
        requestResponseCallback: (Any?) -> Any?,
        callBackBannerAdTimerEnded: () -> Unit,
        layoutRes: Int = R.layout.layout_nativead_admob,
    ) {
        // adType follows the native refresh flag and bannerAdType the banner refresh flag; both go
        // to ParseHost, and adType also labels AdView results.
        val adType: BrowserRunnable
        val bannerAdType: BrowserRunnable

        FacebookUtils.logTest("NativeBannerModel requestLoadNativeBanner called adScreen 0")
        Log.d("App_TESTING", ":NativeBannerModel requestLoadNativeBanner called ")

        // Determine ad types based on remote config
        adType = if (remote.refresh.nativeRefresh.toRefresh) {
            BrowserRunnable.NativeAdRefresh
        } else {
            BrowserRunnable.NativeAdNotRefresh
        }

        bannerAdType = if (remote.refresh.bannerRefresh.toRefresh) {
            BrowserRunnable.BannerAdRefresh
        } else {
            BrowserRunnable.BannerAdNotRefresh
        }

        // Handle pending ads
        if (this.repo.isPendingAdReset) {
            // While isPendingAdReset is set, only a placeholder is shown and no request starts.
            // Sequence 0 uses the caller's shimmer flag and layout, and any other sequence uses
            // the static layout with shimmer on.
            FacebookUtils.logTest("NativeBannerModel remote.adSequence ${remote.adSequence}")
            if (remote.adSequence == 0) {
                adContainer?.let { StateObserver.showAdPlaceholder(it, shimmerPreview, layoutRes) }
            } else {
                adContainer?.let { StateObserver.showAdPlaceholder(it, true, R.layout.native_ad_all_video_static) }
            }
        } else {
            val nativeAdIsLoaded = this.repo.isNativeAdLoaded
            try {
                println("NativeBannerModel, ad")
                // Slot 0 decides the path: a cached NativeAd is bound again, a cached AdView is
                // moved into the container, and anything else, including null, starts a new
                // request.
                val adObject: Any? = this.repo.pendingAds[0]

                if (adObject is NativeAd) {
                    this.handleAfterLoadNative(
                        adObject,
                        adContainer,
                        shimmerPreview,
                        layoutRes,
                        0,
                        NativeAdResultCallback(4, resultCallback)
                    )
                } else if (adObject is AdView) {
                    println("NativeBannerModel, ad 2")
                    this.showCachedAdView(
                        adContainer,
                        adObject,
                        0,
                        AdViewCallback(resultCallback, adType, 0)
                    )
                } else {
                    FacebookUtils.logTest("NativeBannerModel requestLoadNativeBanner  else -> { ")
                    // NativeLoadResultHandler receives shimmerPreview in its refresh position and
                    // layoutRes in its adScreen position, and later passes them on as fadeIn and
                    // layoutRes.
                    ParseHost.requestNativeBanner(
                        this,
                        this.context.applicationContext,
                        remote,
                        adType,
                        bannerAdType,
                        adContainer,
                        refresh,
                        NativeLoadResultHandler(this, adContainer,
                            shimmerPreview, layoutRes, adType, resultCallback),
                        NativeRequestResponseHandler(
                            remote,
                            this,
                            requestResponseCallback, shimmerPreview, adContainer, layoutRes),
                        callBackBannerAdTimerEnded
                    )


                }
            } catch (e: Exception) {
                // Any exception, including a failed cast in the cached paths, hides and empties
                // the container and reports null.
                e.printStackTrace()
                adContainer?.visibility = View.GONE
                adContainer?.removeAllViews()
                resultCallback(null)
            }
        }
    }

    /** fetchRemoteConfig under the name the dashboard calls. */
    fun getNativeBannerRemote(): NativeBannerRemote = fetchRemoteConfig()
}
