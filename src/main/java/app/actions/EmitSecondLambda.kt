/*
 * Offers owner.secondId to secondIdChannel with trySend, which never suspends; the collector goes
 * unused.
 */
package app.actions

import kotlinx.coroutines.flow.FlowCollector

class EmitSecondLambda(
    val owner: FetcherState,
) : suspend (FlowCollector<Int>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Int>) {
        owner.secondIdChannel.trySend(owner.secondId)
    }
}
