/*
 * Checks that AdManager starts from the remote config defaults and that served values change only
 * the placements they name. The first AdManager comes from AdsTestApp.start(). The test then sets
 * remote values and builds a second AdManager from the same Koin graph. After AdsTestApp.idle(),
 * only that second instance is expected to reflect the served map.
 */
package ads.app

import app.ads.AdManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import video.downloader.save.video.social.media.utils.ads.RemoteAdDetails

/**
 * At start the remote config's defaults (RemoteConfigInit) reach AdManager through
 * RemoteConfigListener; a value the remote config serves changes the placement it names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RemoteConfigTest {
    /**
     * Runs after every test, pass or fail, so the started app is not carried into the next test.
     */
    @After
    fun tearDown() = AdsTestApp.stop()

    @Test
    fun defaultsApplyUntilARemoteValueChangesItsPlacement() {
        val adManager = AdsTestApp.start()
        assertEquals(RemoteAdDetails(), adManager.exitInterstitialDetails.value)
        assertEquals(RemoteAdDetails(), adManager.splashAdDetails.value)
        assertTrue(adManager.isSettingAdsBanner2)
        assertTrue(adManager.isLanguageInsideNative)
        assertTrue(adManager.tinyDb.getBoolean("open_ad"))

        FirebaseRemoteConfig.setRemoteValues(
            mapOf(
                "ad_settings_09_22_release" to """{"Exit_Backpress_Int":{"show":false,"loading_dialog_time":500}}""",
                "settingAds_banner" to false
            )
        )
        // The next start of the app fetches the served values.
        val koin = GlobalContext.get()
        // The four dependencies come from the running Koin graph by type, so the new instance
        // shares everything but its own start-up read of the config.
        val next = AdManager(RuntimeEnvironment.getApplication(), koin.get(), koin.get(), koin.get(), koin.get())
        AdsTestApp.idle()
        assertEquals(RemoteAdDetails(show = false, loading_dialog_time = 500L), next.exitInterstitialDetails.value)
        // Splash details stay at their default because the served JSON names only
        // Exit_Backpress_Int, and isLanguageInsideNative stays true because no key for it was
        // served.
        assertEquals(RemoteAdDetails(), next.splashAdDetails.value)
        assertFalse(next.isSettingAdsBanner2)
        assertTrue(next.isLanguageInsideNative)
    }
}
