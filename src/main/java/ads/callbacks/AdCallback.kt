package ads.callbacks

/**
 * What the download (quality) sheet tells the screen that opened it once it is up
 * (DownloadBottomSheet.listener?.onReady()).
 */
interface AdCallback {
    fun onReady() {}
}
