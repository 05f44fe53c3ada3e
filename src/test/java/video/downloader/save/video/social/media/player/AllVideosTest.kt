/*
 * Robolectric tests of the All Videos screen against TestMediaProvider, registered under the
 * authority "media" before each test after its static rows and FileProvider's cache are cleared.
 * tearDown removes Timber trees and stops Koin so the next test's application starts its own.
 * Tests build each activity the app started with launched() and run the main looper with idleUntil
 * until asynchronous loading ends.
 */
package video.downloader.save.video.social.media.player

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.adapters.VideoViewHolder
import app.ads.AdManager
import app.browser.DownloadMenuSheet
import callbacks.RenameCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import timber.log.Timber
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.VideoItem
import video.downloader.save.video.social.media.view.activities.AllVidoesActivity
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AllVideosTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        forgetEarlierApps()
        // rows lives in a companion object and outlives each test; without this, rows added by
        // earlier tests would show in this one.
        TestMediaProvider.rows.clear()
        Robolectric.setupContentProvider(TestMediaProvider::class.java, "media")
    }

    @After
    fun tearDown() {
        // Each test's application plants its own logging tree, which resolves from that test's Koin.
        Timber.uprootAll()
        stopKoin()
    }

    private fun videoFile(name: String): File = File(app.filesDir, name).apply { writeBytes(ByteArray(64)) }

    /**
     * The menu tab's All Videos row lists the device's videos longer than a second; a row
     * opens the player on it, and its menu shares it.
     */
    @Test
    fun listsTheDeviceVideosPlaysOneAndSharesIt() {
        val clip = videoFile("clip.mp4")
        TestMediaProvider.addVideo(1, clip.path, 5_000, 64)
        // clip lasts 5,000 ms and blip 900 ms, so only clip passes the one-second limit and blip
        // must be missing from the list.
        TestMediaProvider.addVideo(2, videoFile("blip.mp4").path, 900, 64)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        val main = startAppAtDashboard().get()
        val pager = dashboard(main)!!.requireView().findViewById<ViewPager2>(R.id.viewpager)
        // Index 2, the third page, is the menu tab; its option is looked up only after the looper
        // has built that page.
        pager.currentItem = 2
        idleUntil { main.findViewById<View>(R.id.option_allvid) != null }
        main.findViewById<View>(R.id.option_allvid).performClick()

        // Robolectric only records started activities, so launched() rebuilds the list screen from
        // the intent the click recorded.
        val activity = launched(AllVidoesActivity::class.java)
        idleUntil { (activity.videosAdapter?.itemCount ?: 0) > 0 }
        val list = activity.binding!!.innerAllActivity.rvAllVideos
        // RecyclerView makes view holders only during layout; measuring and laying it out by hand
        // at 1080 by 1920 makes row 0 exist.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)

        assertEquals(listOf("clip.mp4"), activity.videosAdapter!!.videos.map { it.fileName })
        val row = list.findViewHolderForAdapterPosition(0) as VideoViewHolder
        row.playButton.performClick()

        val player = launched(VideoPlayerActivity::class.java)
        assertTrue(player.intent.getBooleanExtra("isFromAllVideosTab", false))
        // The VideoView shadow records the path it was given, proving the clip's path went through
        // the intent.
        assertEquals(clip.path, shadowOf(player.binding!!.videoView).videoPath)

        // The same row is clicked again: the list activity stays alive while the player is built
        // separately by launched().
        row.menuButton.performClick()
        // The bottom sheet's view is inflated after a looper pass, so clShare can only be found
        // afterwards.
        idleUntil { activity.bottomSheet?.view != null }
        activity.bottomSheet!!.requireView().findViewById<View>(R.id.clShare).performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    }

    /**
     * Leaving a video without a back-press ad brings All Videos' rating prompt; the next time the
     * same day it stays away.
     */
    @Test
    fun backFromThePlayerAsksForARatingOnceADay() {
        TestMediaProvider.addVideo(1, videoFile("clip.mp4").path, 5_000, 64)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        val activity = Robolectric.buildActivity(AllVidoesActivity::class.java).setup().get()
        idleUntil { (activity.videosAdapter?.itemCount ?: 0) > 0 }
        val list = activity.binding!!.innerAllActivity.rvAllVideos
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0) as VideoViewHolder

        row.playButton.performClick()
        launched(VideoPlayerActivity::class.java).onBackPressed()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val rating = ShadowAlertDialog.getLatestAlertDialog()!!
        assertEquals(app.getString(R.string.utils_rate_title), shadowOf(rating).title)
        rating.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()

        row.playButton.performClick()
        launched(VideoPlayerActivity::class.java).onBackPressed()
        // Moves the clock 2 s on so a delayed prompt would have had time to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Still the same latest dialog, and dismissed: no new prompt came on the second back
        // press.
        assertSame(rating, ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(rating.isShowing)
    }

    /** The rename dialog's callback points the video's media store row at the new file. */
    @Test
    fun renamePointsTheMediaStoreRowAtTheNewFile() {
        val clip = videoFile("clip.mp4")
        TestMediaProvider.addVideo(1, clip.path, 5_000, 64)
        // The callback works on the video held in AdManager.adSettings, so it is set to clip
        // first; its fileName is checked after.
        val adManager = GlobalContext.get().get<AdManager>()
        adManager.adSettings = VideoItem().apply { fileName = "clip.mp4"; filePath = clip.path }
        val newPath = File(app.filesDir, "holiday.mp4").path

        RenameCallback(1, DownloadMenuSheet(), "clip").invoke("holiday", newPath)

        // single() also proves no row was added; the fake's update edits matching rows in place.
        val row = TestMediaProvider.rows.single()
        assertEquals(newPath, row[android.provider.MediaStore.MediaColumns.DATA])
        assertEquals("holiday.mp4", row[android.provider.MediaStore.MediaColumns.DISPLAY_NAME])
        assertEquals("holiday.mp4", adManager.adSettings!!.fileName)
        assertEquals(0, adManager.liveVideoOption.value)
    }
}
