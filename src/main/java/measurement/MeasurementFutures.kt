/*
 * Gives callers a ListenableFuture-based entry point for registering attribution sources. obtain
 * returns an AttributionClient-backed implementation only on API level 30 or higher with
 * AdServicesVersion.version() of at least 5. In every other case it returns null, which callers
 * must handle.
 */
package measurement

import adservices.AdServicesVersion
import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.InputEvent
import attribution.AttributionClient
import com.google.common.util.concurrent.ListenableFuture

abstract class MeasurementFutures {
    companion object {
        /**
         * Logs the version first. It reads the version only on API 30 and up and logs 0 below
         * that, so AdServicesVersion.version() is never called on older devices.
         */
        fun obtain(context: Context): MeasurementFuturesImpl? {
            Log.d("MeasurementManager", "AdServicesInfo.version=" + if (Build.VERSION.SDK_INT >= 30) AdServicesVersion.version() else 0)

            return if (Build.VERSION.SDK_INT >= 30 && AdServicesVersion.version() >= 5) {
                when (val service = AttributionClient(context)) {
                    null -> null
                    else -> MeasurementFuturesImpl(service)
                }
            } else {
                null
            }
        }
    }

    /**
     * Records source related to in-app `clickEvent`.
     *
     * @param attributionSource source the registration request is coming from
     * @param inputEvent associated input event
     */
    abstract fun registerSource(attributionSource: Uri, inputEvent: InputEvent?): ListenableFuture<Unit>
}
