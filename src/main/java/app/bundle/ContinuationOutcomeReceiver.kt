/*
 * Bridges an Android OutcomeReceiver callback to a continuation: whichever of onResult or onError
 * arrives first resumes it with success or failure, and the inherited AtomicBoolean records that
 * an outcome came in.
 */
package app.bundle

import android.os.OutcomeReceiver
import continuations.ResumableContinuation
import coroutines.Continuation2
import java.util.concurrent.atomic.AtomicBoolean

class ContinuationOutcomeReceiver(continuation: ResumableContinuation<Any?>) :
    AtomicBoolean(false), OutcomeReceiver<Any?, Throwable> {
    @JvmField
    val continuation: Continuation2<Any?> = continuation

    override fun onResult(result: Any?) {
        // compareAndSet lets only the first outcome resume the continuation; every later call is
        // ignored.
        if (compareAndSet(false, true)) {
            continuation.resumeWith(Result.success(result))
        }
    }

    override fun onError(error: Throwable) {
        if (compareAndSet(false, true)) {
            continuation.resumeWith(Result.failure(error))
        }
    }

    override fun toString(): String {
        return "ContinuationOutcomeReceiver(outcomeReceived = ${get()})"
    }
}
