package callbacks

/**
 * The callback that does nothing (FullScreenAdCallback's dismissal callback for loaded interstitials).
 */
object NoOpCallback : () -> Unit {
    override fun invoke() {
    }
}
