package ads.callbacks

/**
 * What a NativeAdHolder reports to its screen: the loaded ad, or that the load failed. The screens
 * name the failure onAdFailedToLoad (home tab) or onNoAdAvailable (downloads list); both are told.
 */
interface AdListener2 {
    fun onAdLoaded(ad: Any)
    fun onAdFailedToLoad() {}
    fun onNoAdAvailable() {}
    fun onLoadFailed() {
        onAdFailedToLoad()
        onNoAdAvailable()
    }
}
