package video.downloader.save.video.social.media

import android.content.Intent
import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import timber.log.Timber
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import video.downloader.save.video.social.media.view.activities.MainActivity

/** The app started as Android starts it, from the launcher. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun tearDown() {
        stopKoin()
        // The app plants a Timber tree that reads Koin; Timber's forest outlives this Application.
        Timber.uprootAll()
    }

    @Test
    fun firstRunLeavesTheSplashForTheLanguageScreen() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val navController =
            (activity.supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as NavHostFragment).navController
        assertEquals(R.id.splash_fragment, navController.currentDestination?.id)

        // Consent (first run), then the splash timer; Robolectric's device has no internet
        // connection, so no ad is loaded and the once-a-day subscription offer is not made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))

        assertEquals(R.id.selectLanguage, navController.currentDestination?.id)
    }
}
