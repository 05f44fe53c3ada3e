package logging

import timber.log.Timber

/**
 * A Timber tree that turns each log call into an analytics event: the tag is the event name and
 * the message its detail.
 */
abstract class BaseEventLogger : Timber.Tree() {

    abstract fun logEvent(eventName: String?, message: String)

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        logEvent(tag, message)
    }
}
