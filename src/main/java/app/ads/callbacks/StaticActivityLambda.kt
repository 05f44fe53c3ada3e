package app.ads.callbacks

import android.app.Activity

/**
 * The stateless action ReloadRunnable mode 1 runs. Only ActionCallback kind 15 posts that mode and
 * nothing constructs kind 15, so what it did is not known; it does nothing.
 */
object StaticActivityLambda {
    @JvmField
    val instance: (Activity) -> Unit = {}
}
