/*
 * Drives the downloads tab and ForegroundService from a launcher start. setUp marks language and
 * consent as done, pushes the offer time forward, goes online, opens the Room database and starts
 * a RangeServer. launch then idles past the splash and selects the second tab. Tests put rows into
 * the DownloadDao directly and watch the list and service react. Between looper steps, waitUntil
 * delivers every start intent the app queued to one ForegroundService controller. The status
 * values these tests use are 0 for a new row, 1 for finished, 2 for paused and 3 for a row left
 * running.
 */
package video.downloader.save.video.social.media.downloads

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ads.common.FacebookUtils
import app.ads.callbacks.DownloadListFragment
import app.browser.BottomSheetMenuFragment
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.DownloadListItem
import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.models.database.DataDb
import video.downloader.save.video.social.media.models.database.DownloadDao
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.utils.SharedPreferencesManager
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity
import video.downloader.save.video.social.media.player.launched
import video.downloader.save.video.social.media.setOnline
import video.downloader.save.video.social.media.RangeServer

/**
 * The downloads tab and the download service from the app's start: MainActivity from the launcher
 * on a device with internet, past the splash (language and consent done) to the dashboard's
 * downloads tab. Files come from a small HTTP server on the loopback address; a service the app
 * starts is run as Android runs it (one instance, every start delivered to it).
 */
@RunWith(RobolectricTestRunner::class)
class DownloadsTabTest {
    private lateinit var app: Application
    private lateinit var dao: DownloadDao
    private lateinit var server: RangeServer
    /**
     * Stays null until the app first starts the service. After that the same controller receives
     * every start, as Android keeps one service instance.
     */
    private var service: ServiceController<ForegroundService>? = null

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Roots Robolectric's external storage at the folder that holds the public Downloads
        // directory.
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath()
        )
        // With both flags set, the splash goes straight to the dashboard instead of the language
        // and consent screens.
        TinyDB(app).apply {
            putBoolean("lang_select_screen_shown", true)
            putBoolean("is_consent_done", true)
        }
        // The once-a-day subscription offer was made today.
        SharedPreferencesManager(app).setSubscriptionScreenTime(System.currentTimeMillis() + 86_400_000L)
        setOnline(true)
        dao = DataDb.getInstance(app).getDownloadItemDao()
        // The server binds to port 0 on the loopback address, so each test gets a free port.
        server = RangeServer()
    }

    @After
    fun tearDown() {
        service?.destroy()
        server.stop()
        // The database is closed before its singleton field is cleared, so the instance is not
        // left open when its reference is dropped.
        DataDb.getInstance(app).close()
        // The next test's application opens its own database.
        DataDb::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        stopKoin()
    }


    /**
     * The byte at index i is (i·31 + 7) cut to 8 bits, e.g. 0 → 7 and 9 → 286 − 256 = 30. The
     * pattern repeats every 256 bytes, so data placed at a wrong offset that is not a multiple of
     * 256 fails assertArrayEquals.
     */
    private fun bytes(size: Int) = ByteArray(size) { (it * 31 + 7).toByte() }

    /**
     * Advances the main looper's clock by ms, 300 by default. This is looper time, not wall time.
     */
    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the services the app started, as Android does, until condition holds. */
    private fun waitUntil(what: String, timeoutMs: Long = 30000, condition: () -> Boolean) {
        // The timeout is measured in wall time, because the transfers run on real threads against
        // the real server.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Started services are run before each check, so a download the list just asked for
            // can begin within the same turn.
            runStartedServices()
            if (condition()) return
            // check throws IllegalStateException naming what was awaited once the deadline passes
            // without the condition holding.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(50)
            // Real sleep gives the server and transfer threads time to move on while the looper is
            // not being stepped.
            Thread.sleep(20)
        }
    }

    private fun runStartedServices() {
        while (true) {
            // Drains every queued start intent, not just one, and returns when the queue is empty.
            val intent = shadowOf(app).nextStartedService ?: return
            // The first intent builds and creates the service. Later intents reuse that
            // controller, so every start reaches one instance.
            val controller = service ?: Robolectric.buildService(ForegroundService::class.java, intent).create()
                .also { service = it }
            // Each start is delivered with flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1)
        }
    }

    /** The launcher start, then the downloads tab. */
    private fun launch(): MainActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Eight seconds of looper time take the app past the splash to the dashboard.
        idle(8000)
        // Tab index 1 is the downloads tab. The extra second lets its fragment build the list.
        activity.findViewById<TabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        idle(1000)
        return activity
    }

    /** A row as the download sheet saves it: status 0, nothing fetched yet. */
    private fun saveDownload(link: String, name: String, time: Long = System.currentTimeMillis()): Int {
        // The new row's id is assigned on insert, so it is read back by filename. Names must
        // therefore be unique within a test.
        dao.insertItem(
            DownloadItem(0, link, null, null, null, "mp4", name, "author", time, "1-1-2024", 0, 0, 0, 0, "",
                "https://example.invalid/post/$name")
        )
        return dao.getDownloads().first { it.filename == name }.id
    }

    /** A finished row with its file in the download folder. */
    private fun saveCompleted(name: String, size: Int = 5000, time: Long = 1000L): File {
        // The file is written at the path createDownloadFile gives, and the row is stored as
        // finished (status 1) with both byte counts equal to size.
        val file = FacebookUtils.createDownloadFile(name, "mp4").apply { writeBytes(bytes(size)) }
        dao.insertItem(
            DownloadItem(0, server.url("/$name.mp4"), file.path, null, null, "mp4", name, "author", time, "1-1-2024", 1, 0,
                size.toLong(), size.toLong(), "", "https://example.invalid/post/$name")
        )
        return file
    }

    /**
     * Returns null once the row has been deleted, which the delete tests wait for.
     */
    private fun row(id: Int): DownloadItem? = dao.getDownloads().find { it.id == id }

    /** The downloads tab's own views (other tabs use some of the same ids). */
    private fun listView(activity: MainActivity): View {
        // Searches depth first through every child fragment manager and returns the first match.
        // The !! below fails if the tab was never created.
        fun find(fragments: List<Fragment>): DownloadListFragment? = fragments.firstNotNullOfOrNull {
            it as? DownloadListFragment ?: find(it.childFragmentManager.fragments)
        }
        return find(activity.supportFragmentManager.fragments)!!.requireView()
    }

    private fun recycler(activity: MainActivity) = listView(activity).findViewById<RecyclerView>(R.id.recycler)

    /** The list's row showing "name.mp4". */
    private fun rowView(activity: MainActivity, name: String): View? {
        val recycler = recycler(activity)
        // Only rows the RecyclerView has attached as children are searched, so a row not yet laid
        // out gives null and waitUntil keeps polling.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .find { it.findViewById<TextView>(R.id.video_name)?.text == "$name.mp4" }
    }

    private fun shownNames(activity: MainActivity): List<String> {
        val recycler = recycler(activity)
        // Names come in child order, top to bottom, so comparing with a list also checks the order
        // of the rows.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
            .map { it.findViewById<TextView>(R.id.video_name).text.toString() }
    }

    /**
     * Compares the resource id the shown drawable was created from, as Robolectric's drawable
     * shadow records it.
     */
    private fun iconOf(view: View, id: Int) = shadowOf(view.findViewById<ImageView>(id).drawable).createdFromResId

    private fun menuSheet(activity: MainActivity): BottomSheetMenuFragment? {
        fun find(fragments: List<Fragment>): BottomSheetMenuFragment? = fragments.firstNotNullOfOrNull {
            it as? BottomSheetMenuFragment ?: find(it.childFragmentManager.fragments)
        }
        // Returns null when no menu sheet is open.
        return find(activity.supportFragmentManager.fragments)
    }

    /** Opens the row's menu and clicks one of its entries. */
    private fun menuClick(activity: MainActivity, name: String, entry: Int): BottomSheetMenuFragment {
        // This is real time, not looper time. The same 510 ms wait comes before every click on a
        // row in these tests.
        Thread.sleep(510)
        rowView(activity, name)!!.findViewById<View>(R.id.item_menu_icon).performClick()
        idle()
        val sheet = menuSheet(activity)!!
        // entry is the view id of one of the sheet's menu items.
        sheet.requireView().findViewById<View>(entry).performClick()
        idle()
        return sheet
    }

    // ------------------------------------------------------------------ the list

    @Test
    fun theListShowsTheSavedDownloadsNewestFirstAfterTheEmptyState() {
        val activity = launch()
        // The empty-state icon shows before any row exists.
        assertEquals(View.VISIBLE, listView(activity).findViewById<View>(R.id.noListIcon).visibility)

        saveCompleted("older", size = 5000, time = 1000L)
        // Stored with status 2 (paused), 3000 of 9000 bytes fetched and time 2000, making it newer
        // than the finished row.
        dao.insertItem(
            DownloadItem(0, server.url("/newer.mp4"), null, null, null, "mp4", "newer", "author", 2000L, "1-1-2024", 2, 0,
                9000, 3000, "", "")
        )

        // Newest first: time 2000 comes before time 1000.
        waitUntil("both rows") { shownNames(activity) == listOf("newer.mp4", "older.mp4") }
        val paused = rowView(activity, "newer")!!
        // Sizes use 1024-byte units with one decimal: 3000 / 1024 ≈ 2.93 → 2.9 KB and 9000 / 1024
        // ≈ 8.79 → 8.8 KB.
        assertEquals("2.9 KB / 8.8 KB", paused.findViewById<TextView>(R.id.size_text).text.toString())
        assertEquals(R.drawable.resume_download_icon, iconOf(paused, R.id.download_status_icon))
        val completed = rowView(activity, "older")!!
        // A finished row shows its size alone: 5000 / 1024 ≈ 4.88 → 4.9 KB.
        assertEquals("4.9 KB", completed.findViewById<TextView>(R.id.size_text_top).text.toString())
        assertEquals(R.drawable.play_download_icon, iconOf(completed, R.id.download_status_icon))
        // The finished row has a thumbnail.
        assertNotNull(completed.findViewById<ImageView>(R.id.video_icon).drawable)
        assertEquals(View.GONE, listView(activity).findViewById<View>(R.id.noListIcon).visibility)
    }

    // ------------------------------------------------------------------ the service, from the app

    @Test
    fun aSavedDownloadIsFetchedByTheServiceWhileTheListFollowsIt() {
        val body = bytes(400_000)
        // 400 000 bytes at 20 ms per 8 KiB chunk gives 49 chunks, about a second of transfer, long
        // enough to see progress in the row.
        server.serve("/clip.mp4", body, chunkDelayMs = 20)
        val activity = launch()
        // The row is saved after launch, so the list is already observing it when it appears.
        val id = saveDownload(server.url("/clip.mp4"), "clip")

        // The list hands the new row to the service; the row shows its progress while it runs.
        waitUntil("progress in the row") {
            // A missing row gives null, and null == false is false, so the wait goes on until the
            // row exists and shows more than 0 B.
            rowView(activity, "clip")?.findViewById<TextView>(R.id.size_text)?.text?.startsWith("0 B") == false
        }
        // The running service is in the foreground with notification id 2.
        assertEquals(2, shadowOf(service!!.get()).lastForegroundNotificationId)
        waitUntil("the completed row") {
            // The play icon marks a finished row.
            rowView(activity, "clip")?.let { iconOf(it, R.id.download_status_icon) } == R.drawable.play_download_icon
        }

        val file = File(row(id)!!.fileLink!!)
        assertEquals(FacebookUtils.createDownloadFile("clip", "mp4"), file)
        // The whole body arrived intact at the path createDownloadFile gives for the name.
        assertArrayEquals(body, file.readBytes())

        // The dashboard's download-complete bar names the file; its tap plays it.
        assertTrue(activity.findViewById<View>(R.id.snackBar).isShown)
        assertEquals("clip.mp4", activity.findViewById<TextView>(R.id.tvNotifTitle).text.toString())
        activity.findViewById<View>(R.id.ivNotif).performClick()
        // The player was started with the finished file's path.
        assertEquals(file.path, launched(VideoPlayerActivity::class.java).videoPath)
    }

    @Test
    fun pauseAndResumeFromTheListContinueWithARangeRequest() {
        val body = bytes(600_000)
        // 600 000 bytes at 15 ms per chunk gives 74 chunks, about 1.1 s, so the transfer can be
        // paused partway through.
        server.serve("/slow.mp4", body, chunkDelayMs = 15)
        val activity = launch()
        val id = saveDownload(server.url("/slow.mp4"), "slow")
        // More than 100 000 bytes fetched and the pause icon shown mean the transfer is running.
        waitUntil("a running row with progress") {
            (row(id)?.progress ?: 0) > 100_000 &&
                rowView(activity, "slow")?.let { iconOf(it, R.id.download_status_icon) } == R.drawable.pause_download_icon
        }
        Thread.sleep(510)
        rowView(activity, "slow")!!.findViewById<View>(R.id.download_status_icon).performClick()
        // The partial data lives at the final path plus ".temp" until the download finishes.
        val temp = File(FacebookUtils.createDownloadFile("slow", "mp4").path + ".temp")
        // The part file must hold the same length across 150 ms while the row says paused, so no
        // writer is still appending when the offset is read.
        waitUntil("the paused row") {
            val before = temp.length()
            Thread.sleep(150)
            row(id)?.status == 2 && temp.length() == before && before > 0
        }
        idle(500)
        val offset = temp.length()
        // The pause landed partway through, so the resume has bytes left to fetch.
        assertTrue(offset < body.size)
        assertEquals(R.drawable.resume_download_icon, iconOf(rowView(activity, "slow")!!, R.id.download_status_icon))

        Thread.sleep(510)
        rowView(activity, "slow")!!.findViewById<View>(R.id.download_status_icon).performClick()
        waitUntil("completion", 60000) { row(id)?.status == 1 }
        // The resumed request asks from the part file's length onward; RangeServer answers it with
        // 206 and the rest of the body.
        assertEquals("bytes=$offset-", server.ranges.last())
        assertArrayEquals(body, File(row(id)!!.fileLink!!).readBytes())
    }

    @Test
    fun downloadsRunningWhenTheAppDiedRestartWhenItStartsOnline() {
        val body = bytes(120_000)
        // No chunk delay here: the body only has to arrive in full after the restart.
        server.serve("/part.mp4", body)
        val id = saveDownload(server.url("/part.mp4"), "part")
        val target = FacebookUtils.createDownloadFile("part", "mp4")
        // The part file holds the first 40 000 of the 120 000 bytes.
        File(target.path + ".temp").writeBytes(body.copyOf(40_000))
        // The row is left as running (status 3) with 40 000 of 120 000 bytes fetched and its final
        // path set, as when the app was killed mid-transfer.
        val item = row(id)!!.apply { status = 3; progress = 40_000; total = body.size.toLong(); fileLink = target.path }
        dao.updateItem(item)
        val prefs = SharedPreferencesManager(app)
        // The item is recorded in the saved ongoing-downloads list with a fresh notification id.
        prefs.saveOngoingDownloadsList(arrayListOf(DownloadListItem().apply {
            downloadItem = item
            notificationId = ForegroundService.newNotificationId()
        }))

        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        // Only the app's start is needed here, not the downloads tab, so launch is not used.
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // The system tells the connectivity receiver the device is online.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle(1000)

        waitUntil("completion") { row(id)?.status == 1 }
        // The first request resumes at 40 000 bytes instead of fetching the whole body again.
        assertEquals("bytes=40000-", server.ranges.first())
        assertArrayEquals(body, target.readBytes())
    }

    // ------------------------------------------------------------------ the item menu

    @Test
    fun theMenuOfAFinishedItemCopiesPlaysSharesAndReposts() {
        val file = saveCompleted("done")
        val activity = launch()

        menuClick(activity, "done", R.id.copy_link_item)
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // The copied text is the post link stored in the row, not the file's download URL.
        assertEquals("https://example.invalid/post/done", clipboard.primaryClip!!.getItemAt(0).text.toString())

        menuClick(activity, "done", R.id.play_now_item)
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, player.component!!.className)
        // getBooleanExtra defaults to true here, so a missing extra fails just as a true one
        // would.
        assertFalse(player.getBooleanExtra("IsFromNotification", true))
        assertFalse(player.getBooleanExtra("isFromAllVideosTab", true))

        // Share and repost both wrap a SEND intent in a chooser.
        for (entry in listOf(R.id.share_item, R.id.repost_item)) {
            menuClick(activity, "done", entry)
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            // The stream is a content URI from the app's own provider authority.
            assertEquals("${app.packageName}.provider", uri.authority)
            // Reading through the content resolver checks that the provider serves the file's
            // actual bytes.
            assertArrayEquals(file.readBytes(), app.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
        }

        // A tap on the row plays it too.
        Thread.sleep(510)
        // A tap on the row itself also starts the player.
        rowView(activity, "done")!!.findViewById<View>(R.id.item_layout).performClick()
        assertEquals(VideoPlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun renameRefusesAnEmptyOrTakenNameAndMovesTheFile() {
        // A second finished file named "second" exists, so renaming "first" to it must be refused.
        val file = saveCompleted("first")
        saveCompleted("second", time = 2000L)
        val activity = launch()

        menuClick(activity, "first", R.id.rename_item)
        val dialog = ShadowDialog.getLatestDialog()
        val edit = dialog.findViewById<EditText>(R.id.rename_edit_text)
        val rename = dialog.findViewById<View>(R.id.rename_btn)

        edit.setText("")
        rename.performClick()
        // An empty name is refused with its own toast.
        assertEquals(app.getString(R.string.error_empty_file_name), ShadowToast.getTextOfLatestToast())
        edit.setText("second")
        rename.performClick()
        assertEquals(app.getString(R.string.error_empty_file_exists), ShadowToast.getTextOfLatestToast())
        // After both refusals the dialog is still open for another try.
        assertTrue(dialog.isShowing)

        edit.setText("renamed")
        rename.performClick()
        // The valid name is applied, and a second of looper time lets the dialog close and the row
        // update.
        idle(1000)
        assertFalse(dialog.isShowing)
        val renamed = FacebookUtils.createDownloadFile("renamed", "mp4")
        assertTrue(renamed.exists())
        // The file was moved to the new name, not copied.
        assertFalse(file.exists())
        val saved = dao.getDownloads().single { it.filename == "renamed" }
        // The row's fileLink follows the moved file.
        assertEquals(renamed.path, saved.fileLink)
        waitUntil("the renamed row") { "renamed.mp4" in shownNames(activity) }
    }

    @Test
    fun deletingARunningItemStopsItsDownloadAndRemovesTheRow() {
        // 2 000 000 bytes at 20 ms per chunk gives 245 chunks, about 4.9 s, so the transfer is
        // still running when the delete is confirmed.
        server.serve("/long.mp4", bytes(2_000_000), chunkDelayMs = 20)
        val activity = launch()
        val id = saveDownload(server.url("/long.mp4"), "long")
        val temp = File(FacebookUtils.createDownloadFile("long", "mp4").path + ".temp")
        // The row is bound to the running item (its file path set, bytes fetched).
        waitUntil("a running row") {
            rowView(activity, "long")?.findViewById<TextView>(R.id.size_text)?.text?.startsWith("0 B") == false
        }

        menuClick(activity, "long", R.id.delete_item)
        val confirm = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // The item is removed only after the positive button of the confirmation dialog is
        // pressed.
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // The row leaving the database is the first sign of the delete.
        waitUntil("the row to go") { row(id) == null }
        idle(1000)

        // The transfer stopped and dropped its part file.
        Thread.sleep(500)
        // The part file is gone after the delete.
        assertFalse(temp.exists())
        // Only the one original request reached the server, so nothing fetched the file again
        // after the delete.
        assertEquals(1, server.ranges.size)
        waitUntil("the empty list") { shownNames(activity).isEmpty() }
    }

    @Test
    fun deletingAFinishedItemRemovesItsRow() {
        saveCompleted("gone")
        saveCompleted("kept", time = 2000L)
        val activity = launch()

        // Finished items have their own delete entry, which needs no confirmation dialog here.
        menuClick(activity, "gone", R.id.delete_item_completed)
        idle(1000)

        // The deleted row is gone from the database, while the other finished row remains and is
        // the only one shown.
        assertNull(dao.getDownloads().find { it.filename == "gone" })
        waitUntil("the list without the row") { shownNames(activity) == listOf("kept.mp4") }
    }
}
