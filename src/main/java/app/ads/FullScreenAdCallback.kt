/*
 * Routes full-screen ad lifecycle events to lambdas in one of two modes, and the constructor used
 * picks the mode. Mode 1 serves loadInterstitial: it logs through FacebookUtils and runs a
 * callback only while the WeakReference in target still returns a non-null object. Mode 0 serves
 * the splash flow: it logs under "splashAds" and runs target itself as a lambda once the ad is
 * shown.
 */
package app.ads

import ads.common.FacebookUtils
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import java.lang.ref.WeakReference
import callbacks.NoOpCallback
import app.splash.SplashAction

// Mode 1 keeps a weak activity reference in target, mode 0 the callback run once the ad is shown.
class FullScreenAdCallback private constructor(private val mode: Int, private val onDismissed: () -> Unit, private val onShown: () -> Unit, private val target: Any?) : FullScreenContentCallback() {
    
    // Constructor for loadInterstitial variant
    constructor(target: WeakReference<*>, onShown: () -> Unit) : this(1, NoOpCallback, onShown, target)
    // Constructor for the splash interstitial variant
    constructor(onDismissed: SplashAction, onShown: SplashAction, target: SplashAction) : this(0, onDismissed, onShown, target)
    
    override fun onAdClicked() {
        when (mode) {
            1 -> {
                FacebookUtils.logTest("loadInterstitial: onAdClicked ")
                super.onAdClicked()
            }
            else -> {
                super.onAdClicked()
            }
        }
    }
    
    override fun onAdDismissedFullScreenContent() {
        when (mode) {
            0 -> {
                Log.e("splashAds", "onAdDismissedFullScreenContent ")
                onDismissed.invoke()
            }
            else -> {
                FacebookUtils.logTest("loadInterstitial: onAdDismissedFullScreenContent ")
                val topActivity = (target as WeakReference<*>).get()
                if (topActivity != null) {
                    // In mode 1, onDismissed is the NoOpCallback passed by the WeakReference
                    // constructor.
                    onDismissed.invoke()
                }
            }
        }
    }
    
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        when (mode) {
            0 -> {
                Log.e("splashAds", "onAdFailedToShowFullScreenContent ")
                // In mode 0 a show failure runs the second SplashAction (onShown), while a
                // successful show runs the third (target).
                onShown.invoke()
            }
            else -> {
                FacebookUtils.logTest("loadInterstitial: onAdFailedToShowFullScreenContent $adError ")
                // In mode 1 a show failure only logs the AdError and defers to the base class, and
                // no lambda runs.
                super.onAdFailedToShowFullScreenContent(adError)
            }
        }
    }
    
    override fun onAdShowedFullScreenContent() {
        when (mode) {
            0 -> {
                Log.e("splashAds", "onAdShowedFullScreenContent ")
                // This cast holds only in mode 0, where the SplashAction constructor stored a
                // SplashAction in target.
                @Suppress("UNCHECKED_CAST")
                (target as () -> Unit).invoke()
            }
            else -> {
                FacebookUtils.logTest("loadInterstitial: onAdShowedFullScreenContent ")
                val activity = (target as WeakReference<*>).get()
                // If the referenced object has been garbage-collected, onShown is skipped.
                if (activity != null) {
                    onShown.invoke()
                }
            }
        }
    }
}
