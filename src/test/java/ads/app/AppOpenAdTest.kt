package ads.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import ads.common.AppConstants
import app.ads.AdManager
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import video.downloader.save.video.social.media.utils.ads.AppOpenManager
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.setOnline

/**
 * AppOpenManager, made at the app's start, loads an open-app ad when the app comes back to the
 * foreground and shows it the next time; a premium user gets none.
 */
@RunWith(RobolectricTestRunner::class)
class AppOpenAdTest {
    @After
    fun tearDown() = AdsTestApp.stop()

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun backgroundAndReturn(controller: ActivityController<MainActivity>) {
        controller.pause().stop()
        idle(1)
        controller.restart().resume()
        idle(1)
    }

    @Test
    fun returningToTheAppShowsTheOpenAdButNotForAPremiumUser() {
        val app = RuntimeEnvironment.getApplication()
        setOnline(true)
        // Android creates the manifest's providers at process start; Robolectric only on request.
        // This one starts ProcessLifecycleOwner, which reports the returns to the foreground.
        Robolectric.setupContentProvider(InitializationProvider::class.java, app.packageName + ".androidx-startup")
        val adManager = GlobalContext.get().get<AdManager>()
        assertNotNull(adManager.appOpenManager)
        // ProcessLifecycleOwner outlives the test's Application here (unlike a process): the
        // AppOpenManagers of earlier tests' Applications still observe it and are let go.
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap")
            .apply { isAccessible = true }.get(registry) as Iterable<Map.Entry<LifecycleObserver, *>>
        observers.map { it.key }.filter { it is AppOpenManager && it !== adManager.appOpenManager }
            .forEach { registry.removeObserver(it) }

        val intent = Intent(app, MainActivity::class.java).putExtra("isFromIntent", true)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle(2)

        // The start loads the ad; each return shows the one loaded and loads the next.
        backgroundAndReturn(controller)
        assertNotNull(AppConstants.appOpenAd)
        backgroundAndReturn(controller)
        assertEquals(true, adManager.appOpenShowing.value)
        assertEquals(true, adManager.openAdDismissed.value)

        adManager.openAdDismissed.value = null
        adManager.saveBoolean(AppConstants.purchasedKey, true)
        backgroundAndReturn(controller)
        backgroundAndReturn(controller)
        assertNull(adManager.openAdDismissed.value)
    }
}
