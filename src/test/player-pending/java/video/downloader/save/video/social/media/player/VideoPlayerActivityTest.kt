package video.downloader.save.video.social.media.player

import android.Manifest
import android.app.Application
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import app.ads.AdManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import video.downloader.save.video.social.media.ApplicationModule
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoPlayerActivityTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startKoin { androidContext(app); modules(ApplicationModule) }
        TestMediaProvider.rows.clear()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun videoFile(name: String): File = File(app.filesDir, name).apply { writeBytes(ByteArray(64)) }

    private fun prepare(activity: VideoPlayerActivity, path: String) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(5_000, 0))
        val player = MediaPlayer().apply { setDataSource(path); prepare() }
        shadowOf(activity.binding!!.videoView).onPreparedListener.onPrepared(player)
    }

    /** Job 1: the downloads list opens the player on a finished download; pause, and share it. */
    @Test
    fun playsAFinishedDownloadAndSharesIt() {
        val file = videoFile("clip.mp4")
        GlobalContext.get().get<AdManager>().adConfig = DownloadItem(
            1, "https://link", file.path, null, null, "mp4", "clip.mp4", null, 0L, null, 1, 0L, 64L, 64L, "work", null
        )
        val intent = Intent(app, VideoPlayerActivity::class.java)
            .putExtra("IsFromNotification", false)
            .putExtra("isFromAllVideosTab", false)
        val activity = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
        val videoView = activity.binding!!.videoView

        assertEquals(file.path, shadowOf(videoView).videoPath)
        prepare(activity, file.path)
        assertTrue(videoView.isPlaying)
        assertEquals("clip.mp4", activity.binding!!.tvTitle.text.toString())

        activity.binding!!.btnPlayPause.performClick()
        assertFalse(videoView.isPlaying)

        activity.binding!!.btnShare.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("video/*", send.type)
    }

    /** Job 2: the dashboard hands an external file over as the "URI" extra (DashboardFragment.processUri). */
    @Test
    fun playsTheFileTheDashboardHandsOver() {
        val file = videoFile("shared.mp4")
        val intent = Intent(app, VideoPlayerActivity::class.java)
            .putExtra("IsFromNotification", false)
            .putExtra("isFromAllVideosTab", false)
            .putExtra("URI", file.path)
        val activity = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()

        assertEquals(file.path, shadowOf(activity.binding!!.videoView).videoPath)
        assertEquals("shared.mp4", activity.binding!!.tvTitle.text.toString())
    }

    /** A content URI is looked up in the media store for its file path, which is then played. */
    @Test
    fun resolvesAContentUriThroughTheMediaStore() {
        val file = videoFile("store.mp4")
        TestMediaProvider.addVideo(7, file.path, 5_000, 64)
        Robolectric.setupContentProvider(TestMediaProvider::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        val intent = Intent(Intent.ACTION_VIEW)
            .setClass(app, VideoPlayerActivity::class.java)
            .setData(Uri.parse("content://media/external/video/media/7"))
        val activity = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()

        idleUntil { activity.videoPath != null }
        assertEquals(file.path, shadowOf(activity.binding!!.videoView).videoPath)
    }
}
