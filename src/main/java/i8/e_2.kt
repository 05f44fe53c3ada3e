/*
 * Two-argument function object reporting itself as a createSegment reference; it builds a new i_2
 * from id, prev and 0, shared as c.
 */
package i8

import kotlin.jvm.internal.FunctionReferenceImpl

class e_2 : FunctionReferenceImpl(
    2,
    h_2::class.java,
    "createSegment",
    "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;",
    1
), (Long, i_2?) -> i_2 {

    override fun invoke(id: Long, prev: i_2?): i_2 {
        return i_2(id, prev, 0)
    }

    companion object {
        @JvmField
        val c = e_2()
    }
}
