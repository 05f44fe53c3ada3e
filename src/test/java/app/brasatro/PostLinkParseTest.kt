/*
 * Starts Koin with ApplicationModule over Robolectric's Application, takes a BrowserViewModel from
 * it and checks where each parse result lands. parseLink is expected to fill AdManager.linkResult,
 * and DashboardParseStarter to fill dashboardResult. Pages come from a local SiteServer reached
 * through SiteStandIn.PROPERTY. Results arrive asynchronously, so awaitResult polls for them.
 */
package app.brasatro

import android.app.Application
import android.os.Looper
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sitestandin.SiteServer
import sitestandin.SiteStandIn
import video.downloader.save.video.social.media.ApplicationModule
import video.downloader.save.video.social.media.models.entities.VideoInfo

/**
 * A post link handed to the shared view model is fetched from the site (its stand-in here) and its
 * video links reach the stream the home tab observes; a link handled by the dashboard (shared or
 * copied) reaches the dashboard's stream.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PostLinkParseTest {
    private lateinit var server: SiteServer
    private lateinit var viewModel: BrowserViewModel

    @Before
    fun setUp() {
        server = SiteServer(File("../stubs/site")).start()
        System.setProperty(SiteStandIn.PROPERTY, server.baseUrl)
        // Started by the test itself because the configured Application is the plain platform
        // class, which does not set up the module graph.
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(ApplicationModule)
        }
        viewModel = GlobalContext.get().get()
    }

    @After
    fun tearDown() {
        stopKoin()
        System.clearProperty(SiteStandIn.PROPERTY)
        server.stop()
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper each round so values posted
     * to the main thread are delivered; the final !! fails the test if nothing arrived.
     */
    private fun awaitResult(read: () -> VideoInfo?): VideoInfo {
        val end = System.currentTimeMillis() + 10_000
        while (read() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return read()!!
    }

    @Test
    fun pastedLinkGivesTheHomeTabItsLinksAndDashStreams() {
        viewModel.parseLink("https://www.facebook.com/samplepage/videos/1003/")
        val info = awaitResult { viewModel.adManager.linkResult.value }
        assertEquals("https://video.xx.fbcdn.net/v/t42/sd.mp4?_nc_cat=1&efg=eyJ2IjoxfQ%3D%3D", info.sdUrl)
        assertNotNull(info.hdUrl)
        assertEquals(listOf("720p", "360p", "Audio"), info.resolutions.map { it.quality })
    }

    @Test
    fun dashboardLinkGoesToTheDashboardStream() {
        // Run on a background thread, so the test thread stays free to idle the main looper inside
        // awaitResult.
        Thread { DashboardParseStarter("https://www.facebook.com/samplepage/videos/1001/", viewModel).run() }.start()
        val info = awaitResult { viewModel.adManager.dashboardResult.value }
        assertEquals("https://video.xx.fbcdn.net/v/t42/sd.mp4?_nc_cat=1&efg=eyJ2IjoxfQ%3D%3D", info.sdUrl)
        // linkResult staying null shows that the dashboard path does not also publish to the home
        // tab's stream.
        assertEquals(null, viewModel.adManager.linkResult.value)
    }
}
