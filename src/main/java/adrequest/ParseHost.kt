/*
 * Loads the native-banner engine's ads through the Google Mobile Ads SDK. requestNativeBanner
 * either hands a refresh to NativeBannerRefreshAction or picks the first kind from
 * remote.adSequence and calls loadNativeBanner. refreshNativeBanner also goes through
 * loadNativeBanner. loadNativeBanner resolves the ad unit and branches on the kind. Before its
 * request starts, each branch builds a loader of the other kind that its failure listener hands
 * over to. A started request is bracketed by requestResponseCallback(true, kind) and, on success,
 * (false, kind) after resultCallback has the ad.
 */
package adrequest

import android.content.Context
import android.widget.FrameLayout
import ads.common.FacebookUtils
import ads.nativebanner.BannerAdListener
import ads.nativebanner.BrowserRunnable
import ads.nativebanner.NativeBannerLoadHandler
import ads.nativebanner.NativeBannerLoader
import ads.nativebanner.NativeBannerRefreshAction
import ads.nativebanner.NativeBannerViewModel
import ads.nativebanner.NativeLoadResultHandler
import ads.nativebanner.NativeRequestResponseHandler
import ads.nativebanner.ScrollChangeListener
import app.keys.AdKeys
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.utils.ads.NativeBannerRemote

/**
 * The requests of the native-banner engine. A request loads a native ad or a banner (Ad_Sequence 0:
 * native first, 1: banner first); when the first kind fails, the other is loaded once. Results go
 * to resultCallback (the NativeAd, the AdView, or null when both failed); requestResponseCallback
 * hears (true, kind) when a request goes out and (false, kind) when it ended.
 */
object ParseHost {

    /**
     * The first kind comes from adSequence: 1 loads bannerAdType, and any other value (0 included)
     * loads adType. The request always goes out with adScreen 0 and AdKeys.NATIVE_BANNER as the
     * revenue placement.
     */
    fun requestNativeBanner(
        model: NativeBannerViewModel,
        context: Context,
        remote: NativeBannerRemote,
        adType: BrowserRunnable,
        bannerAdType: BrowserRunnable,
        adContainer: FrameLayout?,
        refresh: Boolean,
        resultCallback: NativeLoadResultHandler,
        requestResponseCallback: NativeRequestResponseHandler,
        callBackBannerAdTimerEnded: () -> Unit
    ) {
        FacebookUtils.logTest("NativeBannerModel requestNativeBanner sequence ${remote.adSequence} refresh $refresh active ${model.active}")
        // A refresh ends here: NativeBannerRefreshAction gets the call, and adContainer is not
        // passed to it.
        if (refresh) {
            NativeBannerRefreshAction(context, remote, adType, resultCallback, requestResponseCallback, callBackBannerAdTimerEnded).invoke()
            return
        }
        loadNativeBanner(
            context = context,
            bannerRemoteConfig = remote,
            adType = if (remote.adSequence == 1) bannerAdType else adType,
            adContainer = adContainer,
            adScreen = 0,
            resultCallback = resultCallback,
            requestResponseCallback = requestResponseCallback,
            loadRemoteId = AdKeys.NATIVE_BANNER,
            onImpression = callBackBannerAdTimerEnded
        )
    }

    /**
     * adType picks both the ad unit and the branch. loadRemoteId.name is the placement recorded
     * with the revenue of the loaded ad. onImpression is only handed to the native branch's
     * BannerAdListener; the banner branch does not use it.
     */
    fun loadNativeBanner(
        context: Context,
        bannerRemoteConfig: NativeBannerRemote,
        adType: BrowserRunnable,
        adContainer: FrameLayout?,
        adScreen: Int,
        resultCallback: NativeLoadResultHandler,
        requestResponseCallback: NativeRequestResponseHandler,
        loadRemoteId: AdKeys,
        onImpression: () -> Unit = {}
    ) {
        // The unit is resolved before branching, so the same id is used for the request and for
        // revenue tracking.
        val adUnitId = context.getString(adUnitOf(adType))
        FacebookUtils.logTest("NativeBannerModel loadNativeBanner $adType $loadRemoteId screen $adScreen")
        if (adType == BrowserRunnable.NativeAdRefresh || adType == BrowserRunnable.NativeAdNotRefresh) {
            // Busy is signalled before the loader is built, so the screen knows a native request
            // is out while it loads.
            requestResponseCallback(true, ScrollChangeListener.NativeRefresh)
            // Native failed first (sequence 0): the banner is loaded instead.
            val bannerLoader = NativeBannerLoader(
                bannerRemoteConfig, context, bannerTypeOf(bannerRemoteConfig), adContainer,
                resultCallback, requestResponseCallback
            )
            // bannerLoader exists before loadAd, so BannerAdListener can start the banner as soon
            // as the native load fails.
            AdLoader.Builder(context, adUnitId)
                .forNativeAd { nativeAd ->
                    FacebookUtils.trackAdRevenue(nativeAd, adUnitId, "Native", loadRemoteId.name)
                    FacebookUtils.logTest("NativeBannerExperiment loaded native ads")
                    // The ad is delivered before the request is marked finished, so the handler
                    // sees the ad while the request still counts as out.
                    resultCallback(nativeAd)
                    requestResponseCallback(false, ScrollChangeListener.NativeRefresh)
                }
                .withAdListener(
                    BannerAdListener(
                        context, bannerRemoteConfig, bannerLoader, resultCallback, requestResponseCallback, onImpression
                    )
                )
                .build()
                .loadAd(AdRequest.Builder().build())
        } else {
            // Busy is signalled for BannerRefresh, the kind the matching false in onAdLoaded
            // reports.
            requestResponseCallback(true, ScrollChangeListener.BannerRefresh)
            // Banner failed first (sequence 1): the native ad is loaded instead.
            val failureHandler = NativeBannerLoadHandler(
                bannerRemoteConfig,
                NativeBannerLoader(context, bannerRemoteConfig, nativeTypeOf(bannerRemoteConfig), adContainer, resultCallback, requestResponseCallback),
                resultCallback,
                requestResponseCallback
            )
            // The adaptive size needs a width in dp: for example, 1080 px at density 3.0 gives 360
            // dp. toInt drops any fraction.
            val metrics = context.resources.displayMetrics
            val adView = AdView(context)
            adView.setAdSize(
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(context, (metrics.widthPixels / metrics.density).toInt())
            )
            adView.adUnitId = adUnitId
            // The listener closes over adView, so it can track the view's revenue and pass the
            // view itself as the result.
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    FacebookUtils.trackAdRevenue(adView, adUnitId, "Banner", loadRemoteId.name)
                    resultCallback(adView)
                    requestResponseCallback(false, ScrollChangeListener.BannerRefresh)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // The LoadAdError goes to NativeBannerLoadHandler, which holds the native
                    // loader built above as the fallback.
                    failureHandler(error)
                }
            }
            adView.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Loads a new ad of the current kind (a banner when isBannerRefresh) for the shown one; the
     * container is left as it is until the result arrives. onRefreshFinish runs once the request
     * is out.
     */
    fun refreshNativeBanner(
        context: Context,
        bannerRemoteConfig: NativeBannerRemote,
        adType: BrowserRunnable,
        resultCallback: NativeLoadResultHandler,
        requestResponseCallback: NativeRequestResponseHandler,
        adId: AdKeys,
        isBannerRefresh: Boolean,
        onRefreshFinish: () -> Unit
    ) {
        // When isBannerRefresh is true, the banner type comes from the remote's refresh flags and
        // adType is ignored. The container is null, and onImpression keeps its empty default.
        loadNativeBanner(
            context = context,
            bannerRemoteConfig = bannerRemoteConfig,
            adType = if (isBannerRefresh) bannerTypeOf(bannerRemoteConfig) else adType,
            adContainer = null,
            adScreen = 0,
            resultCallback = resultCallback,
            requestResponseCallback = requestResponseCallback,
            loadRemoteId = adId
        )
        onRefreshFinish()
    }

    /**
     * toRefresh picks the Refresh or NotRefresh native variant, and with it a different ad unit in
     * adUnitOf.
     */
    private fun nativeTypeOf(remote: NativeBannerRemote) =
        if (remote.refresh.nativeRefresh.toRefresh) BrowserRunnable.NativeAdRefresh else BrowserRunnable.NativeAdNotRefresh

    private fun bannerTypeOf(remote: NativeBannerRemote) =
        if (remote.refresh.bannerRefresh.toRefresh) BrowserRunnable.BannerAdRefresh else BrowserRunnable.BannerAdNotRefresh

    /**
     * The when has no else, so it compiles only while these four cases cover every
     * BrowserRunnable. A new kind needs its own ad unit string here.
     */
    private fun adUnitOf(adType: BrowserRunnable): Int = when (adType) {
        BrowserRunnable.NativeAdRefresh -> R.string.admob_Video_Quality_Native_Refresh
        BrowserRunnable.NativeAdNotRefresh -> R.string.admob_Video_Quality_Native_Notrefresh
        BrowserRunnable.BannerAdRefresh -> R.string.admob_Video_Quality_Banner_Refresh
        BrowserRunnable.BannerAdNotRefresh -> R.string.admob_Video_Quality_Banner_Notrefresh
    }
}
