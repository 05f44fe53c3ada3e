package ads.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import ads.common.AppConstants
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.google.android.gms.ads.nativead.NativeAdView
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.activities.MainActivity

/**
 * Job 2: the dashboard loads the exit interstitial when it opens; back on the dashboard shows the
 * loading dialog, then the ad, and once the ad is closed the exit dialog.
 */
@RunWith(RobolectricTestRunner::class)
class InterstitialTest {
    @After
    fun tearDown() = stopKoin()

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun backOnTheDashboardShowsTheExitAdThenTheExitDialog() {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
        val intent = Intent(app, MainActivity::class.java).putExtra("isFromIntent", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle(2000)
        assertNotNull(AppConstants.exitInterstitialAd)

        activity.onBackPressedDispatcher.onBackPressed()
        val loadingDialog = ShadowDialog.getLatestDialog()
        assertTrue(loadingDialog.isShowing)
        assertNull(loadingDialog.findViewById(R.id.exit_btn))
        idle(1000)
        assertNull(AppConstants.exitInterstitialAd)
        assertTrue(!loadingDialog.isShowing)
        val exitDialog = ShadowDialog.getLatestDialog()
        assertTrue(exitDialog.isShowing)
        assertNotNull(exitDialog.findViewById(R.id.exit_btn))
    }
}

/** Job 3: the home tab shows the stand-in's native ad, inflated and bound, once the dashboard opens. */
@RunWith(RobolectricTestRunner::class)
class HomeNativeAdTest {
    @After
    fun tearDown() = stopKoin()

    private fun nativeAdViews(view: android.view.View): List<NativeAdView> = when (view) {
        is NativeAdView -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { nativeAdViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theHomeTabShowsTheBoundNativeAd() {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
        val intent = Intent(app, MainActivity::class.java).putExtra("isFromIntent", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val shown = nativeAdViews(activity.window.decorView).filter { it.isShown }
        assertTrue(shown.isNotEmpty())
        assertEquals("Ad", (shown.first().headlineView as android.widget.TextView).text)
    }
}

