/*
 * Offers owner.firstId to firstIdChannel with trySend, which never suspends; the collector goes
 * unused.
 */
package app.actions

import kotlinx.coroutines.flow.FlowCollector

class EmitFirstLambda(
    val owner: FetcherState,
) : suspend (FlowCollector<Int>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Int>) {
        owner.firstIdChannel.trySend(owner.firstId)
    }
}
