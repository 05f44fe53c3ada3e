package ads.app

import android.os.Looper
import ads.common.FirebaseEventLogger
import app.ads.AdManager
import com.google.firebase.FirebaseApp
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import video.downloader.save.video.social.media.ApplicationModule

/**
 * The app's start as far as ads go, for tests that run under a plain Application: the part of
 * FacebookApplication.onCreate they need: Firebase, Koin, the AdManager (whose start fetches the
 * remote config) and the analytics tree.
 */
object AdsTestApp {
    fun start(): AdManager {
        val app = RuntimeEnvironment.getApplication()
        FirebaseApp.initializeApp(app)
        startKoin { androidContext(app); modules(ApplicationModule) }
        val adManager = GlobalContext.get().get<AdManager>()
        Timber.plant(FirebaseEventLogger())
        idle()
        return adManager
    }

    fun stop() {
        Timber.uprootAll()
        org.koin.core.context.stopKoin()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
