/*
 * A Message carrying a collector function, its continuation, a StateHolder controller and the
 * caller's coroutine context.
 */
package app.callbacks

import b8.n_2
import b8.o_2
import kotlin.coroutines.CoroutineContext

class ScopedCollector(
    @JvmField val collector: Function2<Any?, Any?, Any?>,
    continuation: o_2,
    @JvmField val controller: StateHolder,
    @JvmField val callerContext: CoroutineContext,
) : Message() {
    @JvmField val continuation: n_2 = continuation
}
