/*
 * Maps a generation number to the hint flow for one load direction: under the state mutex it
 * checks and may update that direction's status, then emits no hints when complete, or the host's
 * hints wrapped in two TransformedFlow layers.
 */
package app.actions

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.sync.withLock

class DropFlowLambda(
    val context: LoadDirection,
    val host: FetcherSnapshot,
) : suspend (FlowCollector<Any?>, Any?) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        val generation = (value as Number).toInt()
        val stateHolder = host.stateHolder
        // Holding the mutex keeps the status check and the PENDING write atomic against other
        // holders of it.
        val complete = stateHolder.mutex.withLock {
            val statuses = stateHolder.state.statuses
            if (statuses.get(context) == LoadStatus.COMPLETE) {
                true
            } else {
                // An ERROR status stays, so the failure is still reported; any other status is
                // overwritten with PENDING.
                if (statuses.get(context) != LoadStatus.ERROR) statuses.set(context, LoadStatus.PENDING)
                false
            }
        }

        // A completed direction gets no hints at all.
        val hints: Flow<Any?> = if (complete) {
            flowOf<LoadHint>()
        } else {
            // Generation 0 passes 0 to the inner layer and any other passes 1; e.g. generation 3
            // yields TransformedFlow(TransformedFlow(hints, 1, 1), 3, 0).
            val dropCount = if (generation == 0) 0 else 1
            require(dropCount >= 0) { "Drop count should be non-negative, but had $dropCount" }
            TransformedFlow(TransformedFlow(host.hintHandler.hintsFor(context), dropCount, 1), generation, 0)
        }
        collector.emitAll(hints)
    }
}
