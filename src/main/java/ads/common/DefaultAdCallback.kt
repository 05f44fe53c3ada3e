package ads.common

/** An ad event callback that does nothing (for events a screen does not act on, such as clicks). */
class DefaultAdCallback private constructor() : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
    }

    companion object {
        @JvmField
        val INSTANCE = DefaultAdCallback()
    }
}
