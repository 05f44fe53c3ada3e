/*
 * Dispatches each emitted value by kind: 0 hands the hint to FetcherSnapshot.loadForHint, 1
 * filters offset hints against the snapshot's distance, 2 runs an action and then re-emits to
 * owner, and any other kind treats values as counts for collectSkipping. The secondary constructor
 * always yields kind 1. owner and delegate are cast per kind, so a mismatched pair fails only at
 * emit time.
 */
package app.actions

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand

class WrappedCollector(
    val kind: Int,
    val owner: Any?,
    val delegate: Any?
) : FlowCollector<Any?> {

    constructor(delegate: FlowCollector<Any?>, owner: FetcherSnapshot) : this(1, owner, delegate)

    override suspend fun emit(value: Any?) {

        when (kind) {
            0 -> FetcherSnapshot.loadForHint(
                owner as FetcherSnapshot,
                delegate as LoadDirection,
                value as LoadHint
            )

            1 -> {
                val hint = value as OffsetHint
                // Example: distance 5, startOffset -7 and endOffset 2 give 7 > 5, so the hint goes
                // through.
                val distance = (owner as FetcherSnapshot).config.distance
                // Passes the hint on only when one of its offsets reaches past the distance.
                if (-hint.startOffset > distance || -hint.endOffset > distance) {
                    (delegate as FlowCollector<Any?>).emit(value)
                }
            }

            2 -> {
                val action = delegate as suspend (Any?) -> Unit
                action(value)
                (owner as FlowCollector<Any?>).emit(value)
            }

            else -> collectSkipping((value as Number).toInt())
        }
    }

    /** Emits [SharingCommand.START] once, the first time [count] is positive. */
    suspend fun collectSkipping(count: Int) {

        if (count > 0) {
            val started = owner as Ref.BooleanRef
            if (!started.element) {
                started.element = true
                (delegate as FlowCollector<Any?>).emit(SharingCommand.START)
            }
        }
    }
}
