/*
 * Runs FacebookUtils.parseVideoPage against pages served by a local SiteServer from ../stubs/site
 * and checks the VideoInfo it passes to its callback. startSite points the parser at the server
 * through the SiteStandIn.PROPERTY system property. stopSite clears that property, stops the
 * server and stops Koin. parse blocks on the suspend call and returns the value the callback last
 * received.
 */
package ads.common

import android.app.Application
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sitestandin.SiteServer
import sitestandin.SiteStandIn
import video.downloader.save.video.social.media.models.entities.VideoInfo

/** The parser's rules, against the site stand-in serving stubs/site. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ParseVideoPageTest {
    private lateinit var server: SiteServer

    @Before
    fun startSite() {
        // A relative path, resolved against the process working directory, so the tests expect to
        // run from the module directory.
        server = SiteServer(File("../stubs/site")).start()
        System.setProperty(SiteStandIn.PROPERTY, server.baseUrl)
    }

    @After
    fun stopSite() {
        System.clearProperty(SiteStandIn.PROPERTY)
        server.stop()
        org.koin.core.context.stopKoin()
    }

    private fun parse(link: String): VideoInfo {
        var result: VideoInfo? = null
        runBlocking { FacebookUtils.parseVideoPage(link) { result = it } }
        // Throws NullPointerException, failing the test, if parseVideoPage returned without
        // calling the callback.
        return result!!
    }

    /**
     * Builds the expected CDN link with the fixed query string that every served page uses.
     */
    private fun cdn(name: String) = "https://video.xx.fbcdn.net/v/t42/$name?_nc_cat=1&efg=eyJ2IjoxfQ%3D%3D"

    @Test
    fun sdOnlyPageGivesTheSdLinkAndNoHd() {
        val info = parse("https://www.facebook.com/samplepage/videos/1001/")
        assertEquals(cdn("sd.mp4"), info.sdUrl)
        assertNull(info.hdUrl)
        assertTrue(info.resolutions.isEmpty())
        assertEquals("Sample clip in SD", info.title)
        assertEquals("Sample Page", info.author)
        assertEquals("https://scontent.xx.fbcdn.net/v/t15/thumb.jpg?_nc_cat=1&oh=00", info.thumbnailUrl)
        assertEquals("https://www.facebook.com/samplepage/videos/1001/", info.postLink)
    }

    @Test
    fun sdAndHdPageGivesBothLinks() {
        val info = parse("https://www.facebook.com/samplepage/videos/1002/")
        assertEquals(cdn("sd.mp4"), info.sdUrl)
        assertEquals(cdn("hd.mp4"), info.hdUrl)
        assertTrue(info.resolutions.isEmpty())
    }

    @Test
    fun dashPageListsVideoStreamsByHeightThenTheAudioTrack() {
        val info = parse("https://www.facebook.com/samplepage/videos/1003/")
        assertEquals(cdn("hd.mp4"), info.hdUrl)
        val dash = info.resolutions
        // Video streams come first, taller height first (720p before 360p), and the audio track
        // last.
        assertEquals(listOf("720p", "360p", "Audio"), dash.map { it.quality })
        assertEquals(listOf(cdn("v720.mp4"), cdn("v360.mp4"), cdn("audio.mp4")), dash.map { it.link })
        assertEquals(listOf(false, false, true), dash.map { it.isAudio })
        assertEquals("audio/mp4", dash.last().mimeType)
        assertEquals("Audio", dash.last().type)
    }

    @Test
    fun pageWithoutVideoGivesNoLinks() {
        val info = parse("https://www.facebook.com/samplepage/posts/1004/")
        assertNull(info.sdUrl)
        assertNull(info.hdUrl)
        assertTrue(info.resolutions.isEmpty())
        assertEquals("A post without a video", info.title)
    }

    @Test
    fun missingPageGivesNoLinksInsteadOfAnError() {
        // No page 9999 is served; the parser still calls back, with both links null rather than
        // throwing.
        val info = parse("https://www.facebook.com/samplepage/videos/9999/")
        assertNull(info.sdUrl)
        assertNull(info.hdUrl)
    }

    @Test
    fun timeoutOfTheCallerDropsARequestThatGetsNoAnswer() {
        // A site that accepts the connection and never answers.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            System.setProperty(SiteStandIn.PROPERTY, "http://127.0.0.1:${silent.localPort}")
            var called = false
            val started = System.currentTimeMillis()
            try {
                runBlocking {
                    // After 500 ms the coroutine is cancelled; the test passes only if
                    // TimeoutCancellationException escapes runBlocking.
                    withTimeout(500L) {
                        FacebookUtils.parseVideoPage("https://www.facebook.com/samplepage/videos/1001/") { called = true }
                    }
                }
                // Reached only if the parse finished within the timeout, which a silent server
                // should make impossible.
                throw AssertionError("no timeout")
            } catch (e: TimeoutCancellationException) {
            }
            assertFalse(called)
            // Under 5 seconds shows that cancellation did not wait for a longer network timeout
            // inside the parser.
            assertTrue(System.currentTimeMillis() - started < 5000L)
            // The dropped request closed its connection.
            silent.accept().use { assertEquals(-1, it.getInputStream().let { input -> input.skip(Long.MAX_VALUE); input.read() }) }
        }
    }
}
