/*
 * Throwable callback passing f.d to e.e; a nonzero d first sets f.d on e via d_2.h.
 */
package i8

class b_2(
    @JvmField val e: d_2,
    @JvmField val f: c_2,
    @JvmField val d: Int
) : (Throwable?) -> Unit {

    override fun invoke(throwable: Throwable?) {
        when (d) {
            0 -> e.e(f.d)
            else -> {
                d_2.h.set(e, f.d)
                e.e(f.d)
            }
        }
    }
}
