/*
 * Wraps AttributionClient calls in ListenableFuture. registerSource, getMeasurementApiStatus and
 * registerTrigger each start an async coroutine on Dispatchers.Default in a newly created
 * CoroutineScope, then pass the Deferred to CoroutineAdapter.toListenableFuture. The scope is not
 * kept, so the returned future is the caller's only handle on the work. Every method requires the
 * ACCESS_ADSERVICES_ATTRIBUTION permission.
 */
package measurement

import android.Manifest
import android.net.Uri
import android.view.InputEvent
import androidx.annotation.RequiresPermission
import attribution.AttributionClient
import attribution.RegistrationDeletionRequest
import attribution.WebSourceRequest
import attribution.WebTriggerRequest
import com.bumptech.glide.CoroutineAdapter
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * The internal constructor means only code in this module can create it; MeasurementFutures.obtain
 * does so after its API-level and version checks.
 */
class MeasurementFuturesImpl internal constructor(private val measurementManager: AttributionClient) :
    MeasurementFutures() {
    @RequiresPermission(Manifest.permission.ACCESS_ADSERVICES_ATTRIBUTION)
    override fun registerSource(attributionSource: Uri, inputEvent: InputEvent?): ListenableFuture<Unit> {
        // async starts the call at once, so registration runs even if the returned future is never
        // read or waited on.
        return CoroutineAdapter.toListenableFuture(CoroutineScope(Dispatchers.Default).async {
            measurementManager.registerSource(attributionSource, inputEvent)
        })
    }

    @RequiresPermission(Manifest.permission.ACCESS_ADSERVICES_ATTRIBUTION)
    fun getMeasurementApiStatus(): ListenableFuture<Int> {
        return CoroutineAdapter.toListenableFuture(CoroutineScope(Dispatchers.Default).async {
            // The future's Int is the value returned by AttributionClient.getMeasurementApiStatus,
            // unchanged.
            measurementManager.getMeasurementApiStatus()
        })
    }

    @RequiresPermission(Manifest.permission.ACCESS_ADSERVICES_ATTRIBUTION)
    fun registerTrigger(trigger: Uri): ListenableFuture<Unit> {
        return CoroutineAdapter.toListenableFuture(CoroutineScope(Dispatchers.Default).async {
            measurementManager.registerTrigger(trigger)
        })
    }

    @RequiresPermission(Manifest.permission.ACCESS_ADSERVICES_ATTRIBUTION)
    fun deleteRegistrations(deletionRequest: RegistrationDeletionRequest): ListenableFuture<Unit> {
        throw NullPointerException()
    }

    @RequiresPermission(Manifest.permission.ACCESS_ADSERVICES_ATTRIBUTION)
    fun registerWebSource(request: WebSourceRequest): ListenableFuture<Unit> {
        throw NullPointerException()
    }

    @RequiresPermission(Manifest.permission.ACCESS_ADSERVICES_ATTRIBUTION)
    fun registerWebTrigger(request: WebTriggerRequest): ListenableFuture<Unit> {
        throw NullPointerException()
    }
}
