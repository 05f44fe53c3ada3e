/*
 * Drains an actor's channel: each pass checks its scope is still active, receives one message,
 * passes it to the consumer, then decrements the shared counter.
 */
package app.callbacks

import actor.MessageActor
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive

class CollectCounterLambda(val actor: MessageActor) {
    // Consumes queued messages until the pending counter drops to zero.
    suspend fun collect() {
        // A counter of zero would be decremented past zero and keep looping.
        check((actor.remaining as AtomicInteger).get() > 0)
        do {
            (actor.scope as CoroutineScope).ensureActive()
            val consumer = actor.consumer as suspend (Any?) -> Unit
            consumer((actor.channel as Channel<Any?>).receive())
        } while ((actor.remaining as AtomicInteger).decrementAndGet() != 0)
    }
}
