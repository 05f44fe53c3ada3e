package app.common

/**
 * A value delivered once: the first reader marks it handled. The code also names it
 * app.billing.events.Variable and app.event.ResponseHolder.
 */
class ResultWrapper<T>(val response: T) {
    var handled: Boolean = false
}
