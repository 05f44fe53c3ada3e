/*
 * Zero-argument function that starts a native banner load through ParseHost.loadNativeBanner with
 * the stored context, remote config, ad type, container and result handlers. The two public
 * constructors differ only in parameter order, and that order picks the mode: context first gives
 * mode 0, remote first gives mode 1. Mode 0 always loads with AdKeys.NATIVE_BANNER. Mode 1 loads
 * with AdKeys.NATIVE_BANNER_SEQUENCE, and only when the remote's adSequence is 0.
 */
package ads.nativebanner

import android.content.Context
import android.widget.FrameLayout
import app.keys.AdKeys
import adrequest.ParseHost
import video.downloader.save.video.social.media.utils.ads.NativeBannerRemote

class NativeBannerLoader private constructor(
    private val context: Context,
    private val remote: NativeBannerRemote,
    private val adType: BrowserRunnable,
    private val layout: FrameLayout?,
    private val onLoaded: NativeLoadResultHandler,
    private val onRequest: NativeRequestResponseHandler,
    private val mode: Int,
) : () -> Unit {
    /**
     * Fixed at 0, so every load targets screen slot 0.
     */
    private val pageIndex =0

    constructor(
        context: Context,
        remote: NativeBannerRemote,
        adType: BrowserRunnable,
        layout: FrameLayout?,
        onLoaded: NativeLoadResultHandler,
        onRequest: NativeRequestResponseHandler
    ) : this(context, remote, adType, layout, onLoaded, onRequest, 0)

    constructor(
        remote: NativeBannerRemote,
        context: Context,
        adType: BrowserRunnable,
        layout: FrameLayout?,
        onLoaded: NativeLoadResultHandler,
        onRequest: NativeRequestResponseHandler
    ) : this(context, remote, adType, layout, onLoaded, onRequest, 1)

    override fun invoke() {
        load()
    }

    fun load() {
        if (mode == 0) {
            ParseHost.loadNativeBanner(
                context = context,
                bannerRemoteConfig = remote,
                adType = adType,
                adContainer = layout,
                adScreen = pageIndex,
                resultCallback = onLoaded,
                requestResponseCallback = onRequest,
                loadRemoteId = AdKeys.NATIVE_BANNER
            )
        } else {
            // With mode 1 and an adSequence of 2, for example, load makes no request and no
            // callback runs.
            if (remote.adSequence == 0) {
                ParseHost.loadNativeBanner(
                    context = context,
                    bannerRemoteConfig = remote,
                    adType = adType,
                    adContainer = layout,
                    adScreen = pageIndex,
                    resultCallback = onLoaded,
                    requestResponseCallback = onRequest,
                    loadRemoteId = AdKeys.NATIVE_BANNER_SEQUENCE
                )
            }
        }
    }
}
