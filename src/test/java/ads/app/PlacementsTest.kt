/*
 * Runs the real app activities under Robolectric to check which ad views end up visible in the
 * downloads tab and in All Videos, and which interstitial is logged on leaving the player. setUp
 * marks the device online, writes start-up flags, and sets the subscription screen time ahead.
 * tearDown resets the static ad state and the DataDb singleton. downloadsTabAdFrame and allVideos
 * build each screen and wait with idleUntil until an ad shows or loads are set to fail. shown
 * collects the visible views that match a predicate.
 */
package ads.app

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import ads.common.AppConstants
import app.adapters.VideoViewHolder
import ads.common.FacebookUtils
import app.ads.callbacks.DownloadListFragment
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.tabs.TabLayout
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.DataDb
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.player.TestMediaProvider
import video.downloader.save.video.social.media.player.forgetEarlierApps
import video.downloader.save.video.social.media.player.idleUntil
import video.downloader.save.video.social.media.player.launched
import video.downloader.save.video.social.media.player.startAppAtDashboard
import video.downloader.save.video.social.media.utils.SharedPreferencesManager
import video.downloader.save.video.social.media.view.activities.AllVidoesActivity
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

/**
 * The ads of the downloads tab and of All Videos, from the app's start on an online device: the
 * stand-in's ad is bound and shown in the slot; a failed load leaves the slot hidden.
 */
@RunWith(RobolectricTestRunner::class)
class PlacementsTest {
    /**
     * A getter, so each use reads Robolectric's current Application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Gives the active network the INTERNET capability, so code that asks ConnectivityManager
        // for capabilities sees the device as online.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
        // Written before any activity is built, so the start reads both flags already set.
        TinyDB(app).apply {
            putBoolean("lang_select_screen_shown", true)
            putBoolean("is_consent_done", true)
        }
        // 86_400_000 ms is 24 hours, so the subscription screen time is set one day after now.
        SharedPreferencesManager(app).setSubscriptionScreenTime(System.currentTimeMillis() + 86_400_000L)
    }

    @After
    fun tearDown() {
        MobileAds.loadsFail = false
        AppConstants.interstitialAd = null
        // Closes this test's database before the singleton field is dropped below.
        DataDb.getInstance(app).close()
        // The next test's application opens its own database.
        DataDb::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AdsTestApp.stop()
    }

    /**
     * Same pruning walk as a depth-first search: a hidden view ends its branch, and a match is
     * returned without searching inside it.
     */
    private fun shown(view: View, match: (View) -> Boolean): List<View> = when {
        !view.isShown -> emptyList()
        match(view) -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it), match) }
        else -> emptyList()
    }

    /**
     * Counts both native ads and banner AdViews, so the checks catch either kind of ad.
     */
    private fun isAd(view: View) = view is NativeAdView || view is AdView

    /** The launcher start with one finished download saved, then the downloads tab; returns the tab's ad frame. */
    private fun downloadsTabAdFrame(): View {
        // Points external storage at the parent of the public Downloads directory, so the two
        // paths agree before createDownloadFile runs.
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath()
        )
        // The 64 bytes written match the two 64 values in the row inserted below.
        val file = FacebookUtils.createDownloadFile("done", "mp4").apply { writeBytes(ByteArray(64)) }
        // The row gives the downloads tab one finished item to list before MainActivity starts.
        DataDb.getInstance(app).getDownloadItemDao().insertItem(
            DownloadItem(0, "https://example.invalid/done.mp4", file.path, null, null, "mp4", "done", "author", 1000L,
                "1-1-2024", 1, 0, 64, 64, "", "https://example.invalid/post/done")
        )
        // A launcher intent, so the app's start runs as it does from the home screen.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idleUntil { activity.findViewById<TabLayout?>(R.id.tablayout) != null }
        // Index 1 is the downloads tab; select() switches to it.
        activity.findViewById<TabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        // The list fragment may sit in another fragment's child manager, so each fragment's
        // children are searched too and the first match is returned.
        fun find(fragments: List<Fragment>): DownloadListFragment? = fragments.firstNotNullOfOrNull {
            it as? DownloadListFragment ?: find(it.childFragmentManager.fragments)
        }
        idleUntil { find(activity.supportFragmentManager.fragments)?.view?.isShown == true }
        val frame = find(activity.supportFragmentManager.fragments)!!.requireView().findViewById<View>(R.id.downloadlist_ad_container)
        // Stops waiting once a banner is shown, or at once when loads are set to fail, since then
        // none will appear.
        idleUntil { shown(frame) { it is AdView }.isNotEmpty() || MobileAds.loadsFail }
        AdsTestApp.idle()
        return frame
    }

    @Test
    fun theDownloadsTabShowsTheStandInAd() {
        // With the default remote settings the list takes the banner path.
        val banner = shown(downloadsTabAdFrame()) { it is AdView }.single() as AdView
        // The banner must sit directly in bannerContainer inside the frame.
        assertEquals(R.id.bannerContainer, (banner.parent as View).id)
        assertEquals("Ad", (banner.getChildAt(0) as TextView).text)
    }

    @Test
    fun theDownloadsTabAddsNoBannerWhenTheLoadFails() {
        // Set before the screen is built, so every load during the start fails.
        MobileAds.loadsFail = true
        // No banner is added (the frame itself stays: nothing in the list's code hides it).
        assertTrue(shown(downloadsTabAdFrame()) { it is AdView }.isEmpty())
    }

    private fun allVideos(): AllVidoesActivity {
        forgetEarlierApps()
        // rows lives on the provider class, so clearing it drops videos an earlier test added.
        TestMediaProvider.rows.clear()
        // Registered under the "media" authority, so MediaStore queries made by the activity reach
        // TestMediaProvider.
        Robolectric.setupContentProvider(TestMediaProvider::class.java, "media")
        val clip = File(app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(64)) }
        TestMediaProvider.addVideo(1, clip.path, 5_000, 64)
        // Granted before setup(), so the activity may read the video list when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        val activity = Robolectric.buildActivity(AllVidoesActivity::class.java).setup().get()
        // Waits for both a listed video and the activity's native ad request, since the ad checks
        // depend on the request having been made.
        idleUntil { (activity.videosAdapter?.itemCount ?: 0) > 0 && activity.isNativeAdRequested }
        // With failing loads no ad will ever show, so this wait is skipped rather than left to run
        // on.
        if (!MobileAds.loadsFail) idleUntil { shown(activity.window.decorView, ::isAd).isNotEmpty() }
        AdsTestApp.idle()
        return activity
    }

    @Test
    fun allVideosShowsTheBoundNativeAd() {
        val ad = shown(allVideos().window.decorView) { it is NativeAdView }.single() as NativeAdView
        assertEquals("Ad", (ad.headlineView as TextView).text)
    }

    @Test
    fun allVideosHidesItsAdWhenTheLoadFails() {
        MobileAds.loadsFail = true
        // A failed load must leave neither a native ad nor a banner visible anywhere in the
        // window.
        assertTrue(shown(allVideos().window.decorView, ::isAd).isEmpty())
    }

    /** The player opened from All Videos on an online device: back shows its interstitial, then leaves. */
    @Test
    fun backInThePlayerShowsTheBackPressInterstitialThenLeaves() {
        // The app's start beneath (MainActivity registers the connectivity receiver).
        startAppAtDashboard()
        // Measured and laid out by hand at 1080x1920 so the RecyclerView creates its view holders;
        // before layout findViewHolderForAdapterPosition returns null.
        val list = allVideos().binding!!.innerAllActivity.rvAllVideos
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        (list.findViewHolderForAdapterPosition(0) as VideoViewHolder).playButton.performClick()
        val player = launched(VideoPlayerActivity::class.java)
        // Sends a connectivity change while the device is marked online, then waits until the
        // player's interstitial is stored in AppConstants.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idleUntil { AppConstants.interstitialAd != null }
        assertNotNull(AppConstants.interstitialAd)

        // Back must first show the interstitial; the activity finishes only after that.
        player.onBackPressed()
        idleUntil { player.isFinishing }
        assertTrue(player.isFinishing)
        // The ad_revenue line naming Video_Backpress_Int shows the interstitial was shown and its
        // paid event logged.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any {
            it.msg.startsWith("logEvent ad_revenue ") && it.msg.contains("Video_Backpress_Int")
        })
    }
}
