package adapters

/** Told when no ad could be loaded for the screen's placement. */
interface AdFailureListener {
    fun onNoAdAvailable()
}
