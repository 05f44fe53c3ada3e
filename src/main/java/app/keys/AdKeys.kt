package app.keys

/**
 * Which request of the native-banner engine an ad is loaded for: the first one, the second of the
 * sequence (after the first failed) or a refresh. The name goes with the ad's revenue events.
 */
enum class AdKeys {
    NATIVE_BANNER,
    NATIVE_BANNER_SEQUENCE,
    NATIVE_BANNER_REFRESH
}
