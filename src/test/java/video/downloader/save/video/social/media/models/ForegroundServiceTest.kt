/*
 * These tests drive ForegroundService under Robolectric against a RangeServer on the loopback
 * address, then check download rows, files in the public Download folder, notifications and the
 * lists kept in SharedPreferencesManager. setUp clears DataDb's singleton and starts Koin with
 * ApplicationModule before opening the DAO. tearDown undoes this in reverse. Each test inserts a
 * row with newDownload, starts the service with startService and polls with waitUntil. The tests
 * expect status 1 when a download finishes and status 2 when the connection fails.
 */
package video.downloader.save.video.social.media.models

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import ads.common.FacebookUtils
import com.downloader.PRDownloader
import java.io.File
import java.net.InetAddress
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.mp4parser.muxer.FileDataSourceImpl
import org.mp4parser.muxer.Movie
import org.mp4parser.muxer.builder.DefaultMp4Builder
import org.mp4parser.muxer.container.mp4.MovieCreator
import org.mp4parser.muxer.tracks.h264.H264TrackImpl
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.RuntimeEnvironment
import video.downloader.save.video.social.media.ApplicationModule
import video.downloader.save.video.social.media.models.database.DataDb
import video.downloader.save.video.social.media.models.database.DownloadDao
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.entities.ResolutionTypeDetail
import video.downloader.save.video.social.media.utils.SharedPreferencesManager
import video.downloader.save.video.social.media.RangeServer

/** ForegroundService against a small HTTP server on the loopback address. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ForegroundServiceTest {
    private lateinit var server: RangeServer
    private lateinit var context: Context
    private lateinit var dao: DownloadDao
    private lateinit var prefs: SharedPreferencesManager
    /**
     * Every controller created by startService is kept here so tearDown can destroy each service,
     * including ones still running.
     */
    private val services = ArrayList<ServiceController<ForegroundService>>()

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // As on a device, the public Download folder lies inside external storage (FileProvider's
        // external-path root).
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath()
        )
        // A clean database for each test's new application.
        DataDb::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        startKoin {
            androidContext(context)
            modules(ApplicationModule)
        }
        // Because the instance field was just cleared, getInstance builds a database for this
        // test's application instead of reusing the previous test's one.
        dao = DataDb.getInstance(context).getDownloadItemDao()
        prefs = SharedPreferencesManager(context)
        // A new server per test; tearDown stops it after the services are destroyed.
        server = RangeServer()
    }

    @After
    fun tearDown() {
        // Services go first, so none is still downloading when the server stops and the database
        // it writes rows to is closed.
        services.forEach { it.destroy() }
        server.stop()
        DataDb.getInstance(context).close()
        // Later tests' applications open the database anew.
        DataDb::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        stopKoin()
    }


    /**
     * The deadline is checked before each round, so an unmet condition throws
     * IllegalStateException naming what. Idling the main looper runs posted service work, and the
     * 20 ms sleep lets download threads progress; the 15000 ms default allows about 750 rounds.
     */
    private fun waitUntil(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** A saved row (status 0) as the download sheet writes it, and the list item the list sends. */
    private fun newDownload(link: String, initialResolution: Boolean = true, audioUrl: String? = null,
                            name: String = "clip${System.nanoTime()}"): DownloadListItem {
        // The zero status and progress fields give the unstarted row that the sheet saves.
        dao.insertItem(
            DownloadItem(0, link, null, null, null, "mp4", name, "author",
                System.currentTimeMillis(), "1-1-2024", 0, 0, 0, 0, "", "https://example.invalid/post")
        )
        // The row is read back to learn the id it was stored under.
        val item = dao.currentItem()!!
        // Stores the initialResolution flag under this row's id.
        prefs.saveResolutionTypeList(arrayListOf(ResolutionTypeDetail(item.id, initialResolution)))
        return DownloadListItem().apply {
            downloadItem = item
            // The notification id comes from the service's generator, which the last test shows
            // stays in 0..999 and never equals 2.
            notificationId = ForegroundService.newNotificationId()
            this.initialResolution = initialResolution
            this.audioUrl = audioUrl
        }
    }

    private fun startService(item: DownloadListItem, index: Int = -1): ForegroundService {
        val intent = Intent(context, ForegroundService::class.java)
            .putExtra("serviceDownloadItem", item)
            .putExtra("exsistingIndex", index)
        // create runs onCreate, then startCommand(0, 1) delivers the intent with flags 0 and start
        // id 1. A second command on the same controller uses start id 2.
        val controller = Robolectric.buildService(ForegroundService::class.java, intent).create().startCommand(0, 1)
        services.add(controller)
        return controller.get()
    }

    /**
     * Scans every stored download, so this returns null once the service has deleted the row.
     */
    private fun row(id: Int): DownloadItem? = dao.getDownloads().find { it.id == id }

    /**
     * Deterministic, non-constant bytes, so a shifted or truncated copy fails assertArrayEquals.
     * For example, index 9 gives 9*31+7 = 286, stored as the byte 30.
     */
    private fun bytes(size: Int) = ByteArray(size) { (it * 31 + 7).toByte() }

    @Test
    fun downloadsTheFileMarksTheRowCompletedAndNotifies() {
        val body = bytes(50_000)
        server.serve("/video.mp4", body)
        val item = newDownload(server.url("/video.mp4"))
        val id = item.databaseItemId
        val service = startService(item)
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))

        // Id 2 is the foreground notification's id, so this waits for startForeground.
        waitUntil("the foreground notification") { shadowOf(service).lastForegroundNotificationId == 2 }
        waitUntil("completion") { row(id)?.status == 1 }

        val saved = row(id)!!
        val file = File(saved.fileLink!!)
        assertEquals(FacebookUtils.createDownloadFile(item.downloadItem!!.filename!!, "mp4"), file)
        assertArrayEquals(body, file.readBytes())
        // The data is written to a ".temp" part file beside the target, and that part file must be
        // gone once the download finishes.
        assertFalse(File(file.path + ".temp").exists())
        assertEquals(saved.total, saved.progress)
        // The entry is done and its progress notification is gone; the app, in the foreground,
        // hears of the completion (the completion notification is for the background).
        waitUntil("the entry to be done") { prefs.readOngoingDownloadsList().all { it.isDone } }
        // The per-item progress notification has been removed.
        assertNull(notifications.getNotification(item.notificationId!!))
        assertEquals(id, service.downloadViewModel.downloadCompleteLiveData.value?.model?.id)
    }

    @Test
    fun serverErrorDeletesTheRowAndConnectionLossPausesIt() {
        // A content length of -1 makes HttpServer send the 404 with no body.
        server.http.createContext("/gone.mp4") { it.sendResponseHeaders(404, -1); it.close() }
        val failed = newDownload(server.url("/gone.mp4"))
        startService(failed)
        waitUntil("the row to be deleted") { row(failed.databaseItemId) == null }

        // Nothing listens on this port once the socket is closed.
        val closed = java.net.ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        // Connecting to the port of a just-closed socket is refused, which the service is expected
        // to treat as a lost connection.
        val offline = newDownload("http://127.0.0.1:$closed/video.mp4")
        startService(offline)
        waitUntil("the row to be paused") { row(offline.databaseItemId)?.status == 2 }
    }

    @Test
    fun aFinishedDownloadLeavesTheServiceInTheForegroundWhileAnotherRuns() {
        // The three-second delay makes the fast download finish while the slow one is still
        // running.
        server.serve("/slow.mp4", bytes(50_000), startDelayMs = 3000)
        server.serve("/fast.mp4", bytes(50_000))
        val slow = newDownload(server.url("/slow.mp4"))
        val fast = newDownload(server.url("/fast.mp4"))
        // Each newDownload call saved a list holding only its own id, so both ids are saved here
        // together.
        prefs.saveResolutionTypeList(arrayListOf(ResolutionTypeDetail(slow.databaseItemId, true),
            ResolutionTypeDetail(fast.databaseItemId, true)))
        val service = startService(slow)
        // withIntent on the same controller sends the second download to the same service
        // instance.
        services.last().withIntent(Intent(context, ForegroundService::class.java)
            .putExtra("serviceDownloadItem", fast).putExtra("exsistingIndex", -1)).startCommand(0, 2)

        waitUntil("the fast one") { row(fast.databaseItemId)?.status == 1 }
        // Finishing one download must not take the service out of the foreground while the other
        // still runs.
        assertFalse(shadowOf(service).isForegroundStopped)
        waitUntil("the slow one") { row(slow.databaseItemId)?.status == 1 }
    }

    @Test
    fun mergesTheVideoWithItsAudioWhenTheAudioEndsLast() {
        val video = File.createTempFile("video", ".mp4").also { writeVideoOnlyMp4(it) }
        // The video part is served at once; the audio arrives after 1.5 s.
        server.serve("/v.mp4", video.readBytes())
        // The audio answers late, so the video is done first.
        server.serve("/a.aac", aacFrames(12), startDelayMs = 1500)
        // A title may hold the merge output's prefix too; only the leading one is dropped.
        val item = newDownload(server.url("/v.mp4"), initialResolution = false, audioUrl = server.url("/a.aac"),
            name = "trip_output_${System.nanoTime()}")
        val id = item.databaseItemId
        startService(item)

        // Done means no merge is pending, the row is complete with its file present, the server
        // has seen at least two requests (video and audio), and no output_ intermediate remains.
        waitUntil("the merge to finish", 30000) {
            prefs.readMergingList().let { list -> list.isEmpty() || list.all { it.isMergingDone } } &&
                row(id)?.status == 1 && File(row(id)!!.fileLink!!).exists() &&
                (server.ranges.size >= 2 && !File(FacebookUtils.getDownloadDirectory(), "output_${item.downloadItem!!.filename}.mp4").exists())
        }
        // Parses the result to check that it holds both an H.264 (avc1) track and an AAC (mp4a)
        // track.
        val merged = MovieCreator.build(row(id)!!.fileLink!!)
        assertEquals(listOf("avc1", "mp4a"), merged.tracks.map { it.sampleEntries.first().type }.sorted())
        // The audio part is gone; only the merged file keeps the name.
        assertTrue(FacebookUtils.getDownloadDirectory().listFiles()!!.none { it.name.endsWith(".aac") })
        // The stored path is the target built from the full title, so the title's own
        // "trip_output_" part is kept.
        assertEquals(FacebookUtils.createDownloadFile(item.downloadItem!!.filename!!, "mp4").path, row(id)!!.fileLink)
    }

    @Test
    fun aSavedEntryRestartedByIndexContinuesItsPartFile() {
        val body = bytes(120_000)
        server.serve("/part.mp4", body)
        val item = newDownload(server.url("/part.mp4"))
        val target = FacebookUtils.createDownloadFile(item.downloadItem!!.filename!!, "mp4")
        // The part file is only found if the entry already names the target path.
        item.downloadItem!!.fileLink = target.path
        // The app died with 40 000 bytes fetched and the entry saved as ongoing.
        File(target.path + ".temp").writeBytes(body.copyOf(40_000))
        prefs.saveOngoingDownloadsList(arrayListOf(item))

        // Reading the entry back from preferences and passing index 0 restarts the saved entry
        // instead of adding a new one.
        startService(prefs.readOngoingDownloadsList()[0], index = 0)
        waitUntil("completion") { row(item.databaseItemId)?.status == 1 }
        // One Range request from byte 40000 fetches the remaining 80 000 bytes, and the file is
        // complete at 120 000 bytes.
        assertEquals(listOf("bytes=40000-"), server.ranges.toList())
        assertArrayEquals(body, target.readBytes())
        // The saved entry was continued, not added again, and the finished list is cleared.
        assertTrue(prefs.readOngoingDownloadsList().isEmpty())
    }

    @Test
    fun notificationIdsNeverTakeTheForegroundId() {
        // Every seed in a long run of milliseconds.
        val start = System.currentTimeMillis()
        // Checks 200 000 consecutive seeds one by one.
        for (seed in start until start + 200_000) {
            val id = ForegroundService.newNotificationId(seed)
            assertNotEquals(2, id)
            assertTrue(id in 0..999)
        }
    }

    /** A one-second, 16x16 H.264 stream of two frames (SPS, PPS, IDR, P) in an MP4, video only. */
    private fun writeVideoOnlyMp4(out: File) {
        val h264 = File.createTempFile("video", ".h264")
        h264.writeBytes(hex(
            "000000016742c00ada7b011000000300100000030040f1226a0000000168ce0fc8" +
                "0000016588843a118a00023171c00043ca38000805e000000001419a2012a5"
        ))
        // Timescale 2 with a frame tick of 1 gives each frame half a second, so two frames last
        // one second.
        val track = H264TrackImpl(FileDataSourceImpl(h264), "eng", 2, 1)
        // Builds the MP4 container in memory and writes it through the file's channel.
        out.outputStream().use { DefaultMp4Builder().build(Movie(listOf(track))).writeContainer(it.channel) }
        track.close()
    }

    /** count silent AAC-LC frames (8 kHz mono), each an ADTS header and its 4-byte payload. */
    private fun aacFrames(count: Int): ByteArray {
        // The frame is repeated by index modulo its length, so 12 copies of the 11-byte frame give
        // 132 bytes.
        val frame = hex("fff16c40017ffc01182007")
        return ByteArray(frame.size * count) { frame[it % frame.size] }
    }

    /**
     * Each pair of characters is parsed as base 16, so "ff" gives 255, which toByte stores as -1.
     */
    private fun hex(s: String) = ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}
