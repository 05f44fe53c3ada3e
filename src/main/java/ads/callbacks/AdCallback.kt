package ads.callbacks

/**
 * What the download (quality) sheet tells the screen that opened it once it is up
 * (DownloadBottomSheet.interstitialResultCallback?.onReady()).
 */
interface AdCallback {
    fun onReady() {}
}
