package adapters

/** Told when a native ad for the screen's placement has loaded. */
interface AdLoadListener {
    fun onAdLoaded(ad: Any)
}
