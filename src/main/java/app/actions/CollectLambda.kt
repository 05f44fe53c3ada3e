/*
 * Connects a producer coroutine launched in the given scope to the flow collector through a
 * channel.
 */
package app.actions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class CollectLambda(
    val flow: FlowCollector<Any?>,
    val block: suspend (Any?) -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Capacity 0 makes it a rendezvous: each send waits for the loop to receive it.
        val channel = Channel<Any?>(0)
        val producer = scope.launch(block = ChannelProducerLambda(channel, block))
        // Forwards every element the producer sends until the channel closes.
        for (item in channel) {
            flow.emit(item)
        }
        producer.cancel()
    }
}
