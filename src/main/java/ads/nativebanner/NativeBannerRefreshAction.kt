/*
 * Zero-argument function that asks ParseHost.refreshNativeBanner to refresh the native banner
 * under AdKeys.NATIVE_BANNER_REFRESH with isBannerRefresh set to false. The stored result,
 * request-response and finish callbacks are passed through unchanged, so the caller learns of the
 * outcome only through them.
 */
package ads.nativebanner

import android.content.Context
import app.keys.AdKeys
import adrequest.ParseHost
import video.downloader.save.video.social.media.utils.ads.NativeBannerRemote

class NativeBannerRefreshAction(
    private val context: Context,
    private val remote: NativeBannerRemote,
    private val adType: BrowserRunnable,
    private val onLoaded: NativeLoadResultHandler,
    private val onRequest: NativeRequestResponseHandler,
    private val onFinish: () -> Unit
) : () -> Unit {
    override fun invoke() {
        ParseHost.refreshNativeBanner(
            context = context,
            bannerRemoteConfig = remote,
            adType = adType,
            resultCallback = onLoaded,
            requestResponseCallback = onRequest,
            adId = AdKeys.NATIVE_BANNER_REFRESH,
            isBannerRefresh = false,
            onRefreshFinish = onFinish
        )
    }
}
