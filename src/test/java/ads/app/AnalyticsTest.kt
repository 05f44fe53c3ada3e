/*
 * Checks that analytics calls come out as log lines under the FirebaseAnalytics tag. The test
 * starts the app's ad setup through AdsTestApp and logs one event. It then loads and shows an
 * interstitial, scanning the captured log after each step. tearDown undoes the start so that the
 * next test can start Koin again.
 */
package ads.app

import android.app.Activity
import ads.common.FacebookUtils
import com.google.android.gms.ads.interstitial.InterstitialAd
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import video.downloader.save.video.social.media.models.enums.AdPlacement

/**
 * An event the code logs goes through Timber's FirebaseEventLogger to Firebase Analytics;
 * the paid event of an interstitial loaded through AdManager goes through PaidEventListener as an
 * "ad_revenue" event.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AnalyticsTest {
    @After
    fun tearDown() = AdsTestApp.stop()

    /**
     * Reads the messages that ShadowLog captured for that tag. The asserts match only a prefix and
     * a substring, so other parameters in a line do not matter.
     */
    private fun analyticsEvents() =
        ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    @Test
    fun eventsAndPaidEventsReachAnalytics() {
        val adManager = AdsTestApp.start()
        FacebookUtils.logFirebaseEvent("home_screen", "paste clicked")
        assertTrue(analyticsEvents().any { it.startsWith("logEvent home_screen ") && it.contains("home_screen=paste clicked") })

        var loaded: InterstitialAd? = null
        adManager.loadInterstitialAd("int-unit", { }, { loaded = it as InterstitialAd }, AdPlacement.Download_Complete_Int)
        // Runs the main looper's queued work so the load callback fires and sets loaded before the
        // !! below.
        AdsTestApp.idle()
        loaded!!.show(Robolectric.buildActivity(Activity::class.java).setup().get())
        // The paid event is reported only after the show, so the looper is drained again before
        // the log is read.
        AdsTestApp.idle()
        assertTrue(analyticsEvents().any {
            it.startsWith("logEvent ad_revenue ") && it.contains("Interstitial Download_Complete_Int int-unit 0.0 USD")
        })
    }
}
