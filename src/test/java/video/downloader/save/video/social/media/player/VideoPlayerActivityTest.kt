package video.downloader.save.video.social.media.player

import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.adapters.DashboardPagerAdapter
import app.ads.callbacks.DownloadListFragment
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.utils.SharedPreferencesManager
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import timber.log.Timber
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.Robolectric
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.DownloadDao
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity
import java.io.File

/** The player, opened from the app's start as its screens open it. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // TestMediaProvider is not touched here; only the tests that query media clear and
        // register it.
        forgetEarlierApps()
    }

    @After
    fun tearDown() {
        // Each test's application plants its own logging tree, which resolves from that test's Koin.
        Timber.uprootAll()
        stopKoin()
    }

    private fun videoFile(name: String): File = File(app.filesDir, name).apply { writeBytes(ByteArray(64)) }

    /** The video view's player gets ready as the media player would for a 5 s file. */
    private fun prepare(activity: VideoPlayerActivity, path: String) {
        // Robolectric's media player needs info for each data source before prepare;
        // MediaInfo(5_000, 0) means a 5,000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(5_000, 0))
        val player = MediaPlayer().apply { setDataSource(path); prepare() }
        // The shadowed VideoView prepares nothing itself, so its prepared listener is called with
        // this player, as a real prepare would.
        shadowOf(activity.binding!!.videoView).onPreparedListener.onPrepared(player)
    }

    /** A finished download's row in the downloads tab opens the player; it plays, pauses and shares. */
    @Test
    fun playsAFinishedDownloadFromTheDownloadsTabAndSharesIt() {
        val file = videoFile("clip.mp4")
        // Inserted through the DAO before the app starts, so the downloads list holds one row on
        // its first load.
        GlobalContext.get().get<DownloadDao>().insertItem(
            DownloadItem(0, "https://link", file.path, null, null, "mp4", "clip.mp4", null, 0L, null, 1, 0L, 64L, 64L, "work", null)
        )
        val main = startAppAtDashboard().get()
        val pager = dashboard(main)!!.requireView().findViewById<ViewPager2>(R.id.viewpager)
        pager.currentItem = 1
        val list = (pager.adapter as DashboardPagerAdapter).fragments[1] as DownloadListFragment
        lateinit var rows: RecyclerView
        // In Kotlin ?: binds tighter than >, so this reads (childCount ?: 0) > 0, false until a
        // row exists; rows keeps the RecyclerView once found.
        idleUntil { list.binding?.includedLayout?.recycler?.also { rows = it }?.childCount ?: 0 > 0 }
        rows.getChildAt(0).findViewById<View>(R.id.item_layout).performClick()

        val activity = launched(VideoPlayerActivity::class.java)
        val videoView = activity.binding!!.videoView
        assertEquals(file.path, shadowOf(videoView).videoPath)
        // isPlaying is checked only after the prepared callback has run.
        prepare(activity, file.path)
        assertTrue(videoView.isPlaying)
        assertEquals("clip.mp4", activity.binding!!.tvTitle.text.toString())

        activity.binding!!.btnPlayPause.performClick()
        assertFalse(videoView.isPlaying)

        activity.binding!!.btnShare.performClick()
        // Read from the player's own shadow, since the share starts from this activity, not from
        // the application as in AllVideosTest.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("video/*", send.type)
    }

    /**
     * Another app's "open with" (a VIEW intent for a media store video) reaches the running
     * app, which looks the file up and plays it.
     */
    @Test
    fun openWithPlaysTheFileAnotherAppHandsOver() {
        val file = videoFile("shared.mp4")
        // rows is static and may hold rows from earlier tests, and this class's setUp does not
        // clear it.
        TestMediaProvider.rows.clear()
        TestMediaProvider.addVideo(7, file.path, 5_000, 64)
        Robolectric.setupContentProvider(TestMediaProvider::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        val controller = startAppAtDashboard()

        // newIntent hands the VIEW intent to the running MainActivity; the URI ends in 7, the id
        // added above, so the provider returns only that row.
        controller.newIntent(
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media/external/video/media/7"), "video/mp4")
        )
        // The dashboard keeps the path it hands to the player.
        idleUntil { GlobalContext.get().get<TinyDB>().getString("lastProcessedURIWithIntent") == file.path }

        val activity = launched(VideoPlayerActivity::class.java)
        assertEquals(file.path, shadowOf(activity.binding!!.videoView).videoPath)
        assertEquals("shared.mp4", activity.binding!!.tvTitle.text.toString())
    }

    /** "Open with" while the app is not running: the intent waits for the dashboard, which plays it. */
    @Test
    fun openWithOnAColdStartPlaysTheFileOnceTheDashboardShows() {
        val file = videoFile("cold.mp4")
        TestMediaProvider.rows.clear()
        TestMediaProvider.addVideo(8, file.path, 5_000, 64)
        Robolectric.setupContentProvider(TestMediaProvider::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        // startAppAtDashboard's preconditions are set by hand, because that helper launches with a
        // launcher intent and here the VIEW intent must be the launching one.
        SharedPreferencesManager(app).setSubscriptionScreenTime(System.currentTimeMillis() + 86_400_000L)
        GlobalContext.get().get<TinyDB>().putBoolean("lang_select_screen_shown", true)

        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media/external/video/media/8"), "video/mp4")
            .setClass(app, MainActivity::class.java)
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // Waits on the stored path rather than the dashboard view; id 8 in the URI picks this
        // test's row.
        idleUntil { GlobalContext.get().get<TinyDB>().getString("lastProcessedURIWithIntent") == file.path }

        val activity = launched(VideoPlayerActivity::class.java)
        assertEquals(file.path, shadowOf(activity.binding!!.videoView).videoPath)
    }
}
