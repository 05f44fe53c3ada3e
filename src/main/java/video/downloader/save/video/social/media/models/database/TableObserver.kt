package video.downloader.save.video.social.media.models.database

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Calls onInvalidated when one of the tables changes; registered (weakly) with the database's
 * tracker once, on the first load that needs it.
 */
class TableObserver(tables: Array<out String>, private val onInvalidated: () -> Unit) :
    InvalidationTracker.Observer(tables) {
    private val registered = AtomicBoolean(false)

    override fun onInvalidated(tables: Set<String>) {
        onInvalidated()
    }

    fun registerIfNecessary(db: RoomDatabase) {
        if (registered.compareAndSet(false, true)) {
            db.invalidationTracker.addWeakObserver(this)
        }
    }
}
