package ads.common

import com.google.firebase.analytics.FirebaseAnalytics
import video.downloader.save.video.social.media.models.database.TinyDB

// Resolves a dependency from the given scope; the type depends on kind.
class ServiceLocatorLambda(val koinScope: q9.a_2, val kind: Int) :
    () -> Any? {

    /**
     * Kind 0 resolves FirebaseAnalytics and every other kind resolves TinyDB, both from koinScope.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> koinScope.b(null, FirebaseAnalytics::class)
            else -> koinScope.b(null, TinyDB::class)
        }
    }
}
