package video.downloader.save.video.social.media.player

import android.Manifest
import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.ads.AdManager
import app.browser.DownloadMenuSheet
import callbacks.RenameCallback
import org.junit.After
import org.junit.Assert.assertEquals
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
import video.downloader.save.video.social.media.ApplicationModule
import video.downloader.save.video.social.media.models.VideoItem
import video.downloader.save.video.social.media.view.activities.AllVidoesActivity
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AllVideosTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startKoin { androidContext(app); modules(ApplicationModule) }
        TestMediaProvider.rows.clear()
        Robolectric.setupContentProvider(TestMediaProvider::class.java, "media")
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun videoFile(name: String): File = File(app.filesDir, name).apply { writeBytes(ByteArray(64)) }

    /** Job 3: the device's videos longer than a second are listed; a row opens the player on it. */
    @Test
    fun listsTheDeviceVideosAndPlaysOne() {
        val clip = videoFile("clip.mp4")
        TestMediaProvider.addVideo(1, clip.path, 5_000, 64)
        TestMediaProvider.addVideo(2, videoFile("blip.mp4").path, 900, 64)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)

        val activity = Robolectric.buildActivity(AllVidoesActivity::class.java).setup().get()
        idleUntil { (activity.videosAdapter?.itemCount ?: 0) > 0 }
        val list = activity.binding!!.innerAllActivity.rvAllVideos
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)

        assertEquals(listOf("clip.mp4"), activity.videosAdapter!!.videos.map { it.fileName })
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("isFromAllVideosTab", false))
        assertEquals(clip.path, GlobalContext.get().get<AdManager>().adSettings!!.filePath)
    }

    /** The rename dialog's callback points the video's media store row at the new file. */
    @Test
    fun renamePointsTheMediaStoreRowAtTheNewFile() {
        val clip = videoFile("clip.mp4")
        TestMediaProvider.addVideo(1, clip.path, 5_000, 64)
        val adManager = GlobalContext.get().get<AdManager>()
        adManager.adSettings = VideoItem().apply { fileName = "clip.mp4"; filePath = clip.path }
        val newPath = File(app.filesDir, "holiday.mp4").path

        RenameCallback(1, DownloadMenuSheet(), "clip").invoke("holiday", newPath)

        val row = TestMediaProvider.rows.single()
        assertEquals(newPath, row[android.provider.MediaStore.MediaColumns.DATA])
        assertEquals("holiday.mp4", row[android.provider.MediaStore.MediaColumns.DISPLAY_NAME])
        assertEquals("holiday.mp4", adManager.adSettings!!.fileName)
        assertEquals(0, adManager.liveVideoOption.value)
    }
}
