package app.ads

import androidx.lifecycle.MutableLiveData

/**
 * A LiveData for one-off UI events: callers raise an event or clear it with interact(), on the main
 * thread.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    fun interact(value: T) {
        setValue(value)
    }
}
