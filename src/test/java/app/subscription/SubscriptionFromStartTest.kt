package app.subscription

import ads.common.AppConstants
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.utils.SharedPreferencesManager
import video.downloader.save.video.social.media.view.activities.MainActivity
import java.time.Duration
import video.downloader.save.video.social.media.setOnline
import video.downloader.save.video.social.media.runUntil

/** The subscription offer from the app's start: the splash's once-a-day rule, premium users, the dashboard's premium icon. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionFromStartTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity: MainActivity get() = controller.get()

    @Before
    fun online() {
        setOnline(true)
    }

    @After
    fun tearDown() {
        BillingClient.ownedPurchases.clear()
        // The tree each started app plants stays in Timber's process-wide forest
        timber.log.Timber.uprootAll()
        // Set while the subscription screen shows; the flag outlives this Application
        video.downloader.save.video.social.media.utils.ads.AppOpenManager.isAppOpenAdShowing = false
        stopKoin()
    }

    private fun launch(done: () -> Boolean) {
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        runUntil(done)
    }


    private fun host() = activity.supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as NavHostFragment?

    private fun destination(): Int? = host()?.navController?.currentDestination?.id

    private fun screen(): Fragment? = host()?.childFragmentManager?.primaryNavigationFragment

    /** The rule: offered after the splash to an unpaid user online, then not again for 24 hours. */
    @Test
    fun splashOffersTheSubscriptionOnceADay() {
        launch { destination() == R.id.subscriptionFragment && screen()?.view != null }
        val next = SharedPreferencesManager(app).isSubscriptionScreenTime()
        val now = System.currentTimeMillis()
        assertTrue(next in now + 23 * 3_600_000L..now + 24 * 3_600_000L)

        controller.pause().stop().destroy()
        launch { destination() == R.id.selectLanguage }
        assertEquals(next, SharedPreferencesManager(app).isSubscriptionScreenTime())
    }

    /** Premium (the store set paid here, among the tests): no offer after the splash and no ad on the language screen. */
    @Test
    fun premiumUserGetsNoOfferAndNoAds() {
        app.getSharedPreferences("AppPreferences", 0).edit().putBoolean("premium_user", true).commit()
        BillingClient.ownedPurchases["subs"] = listOf(
            Purchase("""{"productId":"premium_yearly","purchaseToken":"token-1","purchaseState":1,"acknowledged":true}""", "")
        )
        launch { destination() == R.id.selectLanguage && screen()?.view != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

        assertTrue(GlobalContext.get().get<TinyDB>().getBoolean(AppConstants.purchasedKey))
        assertEquals(0, activity.findViewById<FrameLayout>(R.id.language_mNative_AD_Container).childCount)
        assertEquals(0L, SharedPreferencesManager(app).isSubscriptionScreenTime())
    }

    /** The dashboard's premium icon: offline it says there is no connection; online it opens the screen, whose close goes back. */
    @Test
    fun dashboardPremiumIconOpensTheScreenAndCloseGoesBack() {
        // The offer was already made today and a language is chosen: the splash goes to the dashboard
        SharedPreferencesManager(app).setSubscriptionScreenTime(System.currentTimeMillis() + 86_400_000L)
        GlobalContext.get().get<TinyDB>().putBoolean("lang_select_screen_shown", true)
        launch { destination() == R.id.dashboard_fragment && activity.findViewById<View?>(R.id.ivPremium)?.isShown == true }

        setOnline(false)
        activity.findViewById<View>(R.id.ivPremium).performClick()
        assertEquals(activity.getString(R.string.text_internet_issue), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.dashboard_fragment, destination())
        setOnline(true)
        activity.findViewById<View>(R.id.ivPremium).performClick()
        runUntil { destination() == R.id.subscriptionFragment && activity.findViewById<View?>(R.id.closePremium) != null }
        activity.findViewById<View>(R.id.closePremium).performClick()
        runUntil { destination() == R.id.dashboard_fragment }
    }
}
