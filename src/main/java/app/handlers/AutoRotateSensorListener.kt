/*
 * Watches sensor readings for the video player and, when the system auto-rotate setting is on,
 * releases a fixed requested orientation once the first or second axis value changes sign. The
 * previous values live in the activity's lastAccelX and lastAccelY, which each qualifying event
 * reads and then overwrites. Any exception is swallowed, so a failing event changes nothing.
 */
package app.handlers

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.provider.Settings
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

class AutoRotateSensorListener(
    private val activity: VideoPlayerActivity
) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent) {
        try {
            val applicationContext = activity.applicationContext

            // A missing setting falls back to 0 and counts as disabled.
            val isAutoRotateEnabled = Settings.System.getInt(
                applicationContext?.contentResolver,
                Settings.System.ACCELEROMETER_ROTATION,
                0
            ) == 1

            if (isAutoRotateEnabled &&
                (activity.lastAccelX != event.values[0] ||
                activity.lastAccelY != event.values[1])
            ) {
                // The first axis is checked before the second; e.g. lastAccelX -2.0 and a new
                // value of 3.5 gives 3, while values that change without crossing zero give -1.
                val orientation = when {
                    activity.lastAccelX < 0.0f && event.values[0] > 0.0f -> 3
                    activity.lastAccelX > 0.0f && event.values[0] < 0.0f -> 1
                    activity.lastAccelY < 0.0f && event.values[1] > 0.0f -> 2
                    activity.lastAccelY > 0.0f && event.values[1] < 0.0f -> 0
                    else -> -1
                }

                if (-1 != orientation &&
                    (
                            (activity.requestedOrientation == 1 && (orientation == 1 || orientation == 3)) ||
                                    (activity.requestedOrientation == 0 && (orientation == 0 || orientation == 2))
                            )
                ) {
                    activity.requestedOrientation = -1 // SCREEN_ORIENTATION_UNSPECIFIED
                }

                // Stored only when auto-rotate is on and a value differs, so readings taken while
                // it is off are never recorded.
                activity.lastAccelX = event.values[0]
                activity.lastAccelY = event.values[1]
            }
        } catch (e: Exception) {
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
}
