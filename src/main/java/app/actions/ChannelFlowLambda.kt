/*
 * Runs CollectLambda in a fresh coroutineScope, so invoke returns only once its launched producer
 * has finished.
 */
package app.actions

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector

class ChannelFlowLambda(
    val block: suspend (Any?) -> Unit,
) : suspend (FlowCollector<Any?>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Any?>) {
        coroutineScope(CollectLambda(collector, block))
    }
}
