/*
 * Drives MainActivity on the dashboard under Robolectric and inspects the exit interstitial and
 * the home tab's native ad. Each test builds the activity through startOnTheDashboard, which marks
 * the device online and moves the main looper's fake clock ahead so delayed start-up work runs.
 * shownNativeAds walks the view tree for visible ad views. tearDown clears the state these tests
 * change outside the activity, then stops Koin.
 */
package ads.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ads.common.AppConstants
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.nativead.NativeAdView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.setOnline

/**
 * The ads of the dashboard, from the app's start on an online device: the exit interstitial
 * (job 2) and the home tab's native ad (job 3), none of them for a premium user.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardAdsTest {
    @After
    fun tearDown() {
        // ownedPurchases lives on the BillingClient class and outlives the test, so a purchase
        // left here would make later tests run as premium.
        BillingClient.ownedPurchases.clear()
        // The exit ad is held in AppConstants across tests. Clearing it keeps the premium test's
        // null check from seeing an ad an earlier test loaded.
        AppConstants.exitInterstitialAd = null
        AdsTestApp.stop()
    }

    /**
     * idleFor advances the looper's fake clock by millis and runs every task due within that span.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** MainActivity opened on the dashboard, as the app's own intents open it. */
    private fun startOnTheDashboard(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        setOnline(true)
        val intent = Intent(app, MainActivity::class.java).putExtra("isFromIntent", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Two seconds of fake time lets the delayed start-up work, including the ad loads the
        // tests check, run before the activity is returned.
        idle(2000)
        return activity
    }

    /**
     * Depth-first search in which a hidden view prunes its whole subtree. A NativeAdView is
     * returned without searching inside it.
     */
    private fun shownNativeAds(view: View): List<NativeAdView> = when {
        !view.isShown -> emptyList()
        view is NativeAdView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { shownNativeAds(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun backOnTheDashboardShowsTheExitAdThenTheExitDialog() {
        val activity = startOnTheDashboard()
        assertNotNull(AppConstants.exitInterstitialAd)

        // Back goes through the dispatcher, as a real press would, so the activity's registered
        // back callback handles it.
        activity.onBackPressedDispatcher.onBackPressed()
        val loadingDialog = ShadowDialog.getLatestDialog()
        assertTrue(loadingDialog.isShowing)
        // The first dialog has no exit_btn, which tells it apart from the exit dialog expected
        // later.
        assertNull(loadingDialog.findViewById(R.id.exit_btn))
        idle(1000)
        // The ad was shown and closed: it is used up, and the exit dialog follows.
        assertNull(AppConstants.exitInterstitialAd)
        assertFalse(loadingDialog.isShowing)
        val exitDialog = ShadowDialog.getLatestDialog()
        assertTrue(exitDialog.isShowing)
        assertNotNull(exitDialog.findViewById(R.id.exit_btn))
    }

    @Test
    fun theHomeTabShowsTheBoundNativeAd() {
        val activity = startOnTheDashboard()
        // single() fails on zero or on more than one visible native ad, so the home tab must show
        // exactly one.
        val ad = shownNativeAds(activity.window.decorView).single()
        assertEquals("Ad", (ad.headlineView as TextView).text)
        assertEquals("Open", (ad.callToActionView as TextView).text)
    }

    @Test
    fun aPremiumUserGetsNoNativeAdAndNoExitAd() {
        // A returning subscriber: the store owns the purchase (set paid here, among the tests).
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPreferences", 0).edit()
            .putBoolean("premium_user", true).commit()
        // The purchase is filed under the "subs" product type and cleared again in tearDown.
        BillingClient.ownedPurchases["subs"] = listOf(
            Purchase("""{"productId":"premium_yearly","purchaseToken":"token-1","purchaseState":1,"acknowledged":true}""", "")
        )
        val activity = startOnTheDashboard()
        // Both checks run after the same two-second start, so an ad loaded late would already be
        // present here.
        assertTrue(shownNativeAds(activity.window.decorView).isEmpty())
        assertNull(AppConstants.exitInterstitialAd)
    }
}
