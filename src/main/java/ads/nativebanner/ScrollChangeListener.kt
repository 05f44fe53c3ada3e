package ads.nativebanner

/** Which kind of native-banner request a request-response report is about. */
enum class ScrollChangeListener {
    NativeRefresh,
    BannerRefresh
}
