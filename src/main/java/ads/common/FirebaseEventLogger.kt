package ads.common

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import logging.BaseEventLogger
import org.koin.core.Koin
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

/**
 * An event logger that logs events to Firebase Analytics.
 */
class FirebaseEventLogger : BaseEventLogger(), KoinComponent {

    /**
     * This is resolved on first use, so Koin must be started before the first logEvent call.
     */
    @OptIn(KoinInternalApi::class)
    private val firebaseAnalytics by lazy(ServiceLocatorLambda(getKoin().scopeRegistry.rootScope, 0))

    override fun getKoin(): Koin {
        // Fails fast when Koin has not been started.
        val koinApplication = GlobalContext.getKoinApplicationOrNull()
            ?: throw IllegalStateException("KoinApplication has not been started")
        return koinApplication.koin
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
