/*
 * Callback object used as a one-argument function, whose behavior depends on kind, plus a Boolean
 * overload for permission results. Kind 0 publishes the loaded interstitial through AppConstants
 * and attaches a fullscreen callback to it. Kind 1 registers or unregisters the activity's
 * orientation listener according to the system auto-rotate setting. Every other kind casts its
 * argument to Boolean and forwards it to invoke(Boolean).
 */
package app.handlers

import ads.common.AppConstants
import android.hardware.SensorManager
import android.provider.Settings
import androidx.lifecycle.lifecycleScope
import app.ads2.AdCallbackWrapper
import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

// Callbacks for VideoPlayerActivity, selected by kind:
//   kind 0 → interstitial ad loaded — invoke(InterstitialAd)
//   kind 1 → system rotation setting changed — invoke(Boolean)
//   kind 2 and others → invoke(Boolean), clearing the permission dialog flag
class PlayerCallback(
    val kind: Int,
    val activity: VideoPlayerActivity
) : (Any?) -> Unit {

    /**
     * For kind 2, a true result marks permission granted, reprocesses the launching intent and
     * clears isPermissionDialogDisplayed after 1500 ms, while false does nothing. For every other
     * kind the flag is cleared at once on the main dispatcher.
     */
    operator fun invoke(z: Boolean) {
        when (kind) {
            2 -> if (z) {
                val activity = activity
                activity.adManager.permissionGranted.value = true
                activity.handleIntent(activity.intent)
                // The delay runs in lifecycleScope, so if the activity is destroyed within 1500 ms
                // the coroutine is cancelled and the flag stays true.
                activity.lifecycleScope.launch {
                    delay(1500L)
                    activity.tinyDb.putBoolean("isPermissionDialogDisplayed", false)
                }
            }
            else -> activity.lifecycleScope.launch(Dispatchers.Main) {
                activity.tinyDb.putBoolean("isPermissionDialogDisplayed", false)
            }
        }
    }

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
            val activity = activity
            val interstitialAd = p1 as InterstitialAd

            // The ad is stored globally, and interstitialLoading is reset to mark the pending load
            // as finished.
            AppConstants.interstitialAd = interstitialAd
            AppConstants.interstitialLoading = false

            // Assign the fullscreen callback to the loaded interstitial
            val callback = AdCallbackWrapper(activity, 5)
            AppConstants.interstitialAd?.fullScreenContentCallback = callback
        }
            1 -> {
            val isSytemSettingChanged = p1 as Boolean

                // Both paths read ACCELEROMETER_ROTATION, with 0 as the default when it is
                // missing. A value of 1 means auto-rotate is on, and only then is the listener
                // registered at SENSOR_DELAY_GAME rate.
                if (isSytemSettingChanged) {
                    // Register the orientation listener only while auto-rotation is enabled
                    if (Settings.System.getInt(
                            activity.applicationContext?.contentResolver,
                            Settings.System.ACCELEROMETER_ROTATION,
                            0
                        ) == 1
                    ) {
                        activity.sensorManager?.registerListener(
                            activity.orientationListener,
                            activity.accelerometer,
                            SensorManager.SENSOR_DELAY_GAME
                        )
                    } else {
                        activity.sensorManager?.unregisterListener(activity.orientationListener)
                    }
                } else {
                    val orieantaion = Settings.System.getInt(
                        activity.applicationContext?.contentResolver,
                        Settings.System.ACCELEROMETER_ROTATION,
                        0
                    )

                    if (orieantaion == 1){
                        activity.sensorManager?.registerListener(
                            activity.orientationListener,
                            activity.accelerometer,
                            SensorManager.SENSOR_DELAY_GAME
                        )
                    } else {
                        // Unregister sensor listener if rotation is not enabled
                        if (activity.accelerometer != null) {
                            // On this path, unregistering is skipped when the activity has no
                            // accelerometer.
                            activity.sensorManager?.unregisterListener(activity.orientationListener)
                        }
                    }
                }
            }
            // A non-Boolean argument for these kinds throws ClassCastException here.
            2 -> invoke(p1 as Boolean)
            else -> invoke(p1 as Boolean)
        }
    }
}
