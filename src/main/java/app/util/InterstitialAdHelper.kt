package app.util

/** The hook a screen leaves for when an interstitial ad closes (the reels sheet sets it). */
object InterstitialAdHelper {
    var onInterstitialClosed: ((Any?) -> Unit)? = null
}
