package ads.nativebanner

/**
 * What the native-banner engine requests: a native ad or a banner, each from the ad unit that is
 * refreshed or the one that is not (remote config "Refresh" block).
 */
enum class BrowserRunnable {
    NativeAdRefresh,
    NativeAdNotRefresh,
    BannerAdRefresh,
    BannerAdNotRefresh
}
