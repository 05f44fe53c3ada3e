package app.download.work

import androidx.lifecycle.Observer

/**
 * Forwards every value a LiveData delivers to [block]; [kind] names the screen that made it.
 */
class ObserverWrapper(private val kind: Int, private val block: (Any?) -> Any?) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        block(value)
    }
}
