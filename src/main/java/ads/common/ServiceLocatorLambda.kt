package ads.common

import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.core.scope.Scope
import video.downloader.save.video.social.media.models.database.TinyDB

// Resolves a dependency from the given scope; the type depends on kind.
class ServiceLocatorLambda(val koinScope: Scope, val kind: Int) :
    () -> Any? {

    /**
     * Kind 0 resolves FirebaseAnalytics and every other kind resolves TinyDB, both from koinScope.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> koinScope.get(FirebaseAnalytics::class, null)
            else -> koinScope.get(TinyDB::class, null)
        }
    }
}
