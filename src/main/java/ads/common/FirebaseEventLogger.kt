package ads.common

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import logging.BaseEventLogger

/**
 * An event logger that logs events to Firebase Analytics.
 */
class FirebaseEventLogger : BaseEventLogger(), i9.c_2 {

    /**
     * This is resolved on first use, so Koin must be started before the first logEvent call.
     */
    private val firebaseAnalytics by lazy(ServiceLocatorLambda(b().b, 0))

    override fun b(): i9.a_2 {
        // Fails fast when Koin has not been started.
        val koinApplication = androidx.work.x_2.q
            ?: throw IllegalStateException("KoinApplication has not been started")
        return koinApplication.a
    }

    /**
     * Logs an event to Firebase Analytics.
     *
     * @param eventName the name of the event to be logged.
     * @param message the details to include in the event log.
     */
    override fun logEvent(eventName: String?, message: String) {
        val analytics = firebaseAnalytics as FirebaseAnalytics
        // A null event name logs nothing. The message goes into a parameter keyed by the event
        // name itself.
        eventName?.let { eventNameNotNull ->
            try {
                analytics.logEvent(eventNameNotNull, Bundle().apply {
                    putString(eventNameNotNull, message)
                })
            } catch (e: Exception) {
                e.printStackTrace();
            }

        }
    }
}
