/*
 * A Timeout whose setters return itself unchanged and whose check never throws, so no deadline is
 * ever enforced.
 */
package app.bytestring

import java.util.concurrent.TimeUnit

class NoOpTimeout : Timeout() {
    override fun timeout(duration: Long, unit: TimeUnit): Timeout {
        return this
    }

    override fun deadlineNanoTime(deadlineNanoTime: Long): Timeout {
        return this
    }

    override fun throwIfReached() {
    }
}
