/*
 * Drives MainActivity from a launcher intent under Robolectric and checks which ads the start-up
 * flow shows. Results are read from navigation destinations, FirebaseAnalytics log lines captured
 * by ShadowLog, and AdManager state taken from Koin. setUp marks the device online and pushes the
 * subscription-screen time a day ahead. Each test then calls launch or openMenuTab, which build
 * the activity and wait on a condition. tearDown resets static switches on MobileAds,
 * FacebookUtils and BillingClient before stopping the app, because those statics outlive a single
 * test.
 */
package ads.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import androidx.viewpager2.widget.ViewPager2
import ads.common.AppConstants
import ads.common.FacebookUtils
import app.ads.AdManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.MobileAds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.player.idleUntil
import video.downloader.save.video.social.media.utils.SharedPreferencesManager
import video.downloader.save.video.social.media.utils.ads.AppOpenManager
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.setOnline

/**
 * The ads of the app's start, from the launcher on an online device: the splash's open-app ad or
 * interstitial as the remote config says, the language screen's interstitial, and the menu tab's
 * banner.
 */
@RunWith(RobolectricTestRunner::class)
class StartAdsTest {
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read through the controller on each access, so it is only usable after launch has assigned
     * the controller.
     */
    private val activity: MainActivity get() = controller.get()
    /**
     * Resolved from the global Koin context on every access, so it always gives the AdManager of
     * the app now running; it needs Koin to have been started by a launch.
     */
    private val adManager: AdManager get() = GlobalContext.get().get()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        setOnline(true)
        // Today's subscription offer was already made, so the splash goes on to the next screen.
        SharedPreferencesManager(app).setSubscriptionScreenTime(System.currentTimeMillis() + 86_400_000L)
    }

    @After
    fun tearDown() {
        // Reset here rather than in each test, so a failed assertion cannot leave failing loads, a
        // banner view or owned purchases behind for the next test.
        MobileAds.loadsFail = false
        FacebookUtils.adView = null
        BillingClient.ownedPurchases.clear()
        AdsTestApp.stop()
    }

    /**
     * setup() takes the activity through create, start and resume; idleUntil then waits until done
     * returns true, giving navigation and ad loads time to finish.
     */
    private fun launch(done: () -> Boolean) {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idleUntil(done)
    }

    /**
     * Returns null while the nav host or its destination does not exist yet, so it can be polled
     * from the first frame without throwing.
     */
    private fun destination(): Int? =
        (activity.supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as NavHostFragment?)
            ?.navController?.currentDestination?.id

    private fun analyticsEvents() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    /**
     * Matches ad_revenue lines containing "Interstitial <placement> " with the trailing space. For
     * example, "Splash_Int" will not also match a longer placement name that starts the same way.
     */
    private fun revenueOf(placement: String) =
        analyticsEvents().any { it.startsWith("logEvent ad_revenue ") && it.contains("Interstitial $placement ") }

    /** Remote config served for this start: the app's pending fetch result applies it. */
    private fun serveRemoteConfig(values: Map<String, Any>) {
        // Stores the map that fetchAndActivate below then makes active, before the app is
        // launched.
        FirebaseRemoteConfig.setRemoteValues(values)
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    /**
     * Launches to the dashboard, switches the pager to index 2 without animation and waits for
     * that tab's language_selection view to be on screen.
     */
    private fun openMenuTab(): View {
        launch { destination() == R.id.dashboard_fragment }
        val pager = findView(activity.window.decorView) { it is ViewPager2 } as ViewPager2
        pager.setCurrentItem(2, false)
        idleUntil { activity.findViewById<View?>(R.id.language_selection)?.isShown == true }
        val frame = activity.findViewById<FrameLayout>(R.id.setting_banner_container)
        // Ends on either outcome, a banner attached to a parent or the frame hidden, so the
        // success and failure tests share this helper.
        idleUntil { FacebookUtils.adView?.parent != null || frame.visibility == View.GONE }
        return frame
    }

    /**
     * Depth-first search: a view is tested before its children, and children in index order, so
     * the first match in that order is returned.
     */
    private fun findView(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findView(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /** Jobs 1 and 2 (default remote config): the splash shows its open-app ad; the language screen its interstitial. */
    @Test
    fun firstRunShowsTheSplashOpenAdThenTheLanguageInterstitial() {
        launch { destination() == R.id.selectLanguage }
        assertEquals(R.id.selectLanguage, destination())
        // With the default config the splash shows its open-app ad, so no Splash_Int revenue line
        // is expected.
        assertTrue(analyticsEvents().any { it.startsWith("logEvent SplashOpenAd ") })
        assertFalse(revenueOf("Splash_Int"))
        // Preloaded from the splash after the open-app ad closed.
        assertNotNull(adManager.interstitialAd)

        // primaryNavigationFragment is the screen the nav host currently shows, the language list
        // at this point.
        val screen = (activity.supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
        // Row 1 is bound only after the list lays out, which can come after the fragment view
        // exists, so the click waits for it.
        idleUntil { screen.view?.findViewById<RecyclerView>(R.id.rv_languages)?.findViewHolderForAdapterPosition(1) != null }
        screen.requireView().findViewById<RecyclerView>(R.id.rv_languages).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        activity.findViewById<View>(R.id.select_language).performClick()
        idleUntil { destination() == R.id.dashboard_fragment }
        assertEquals(R.id.dashboard_fragment, destination())
        assertTrue(revenueOf("LanguageInt"))
        // Showing the language interstitial consumes the ad preloaded by the splash, leaving the
        // slot empty.
        assertNull(adManager.interstitialAd)
    }

    /** Remote config asks for the splash interstitial; no resume ad shows over the splash. */
    @Test
    fun remoteConfigGivesTheSplashInterstitialAndNoResumeAdOverTheSplash() {
        serveRemoteConfig(mapOf("ad_settings_09_22_release" to """{"Splash_Int":{"priority":1}}"""))
        val app = RuntimeEnvironment.getApplication()
        // As in AppOpenAdTest: ProcessLifecycleOwner reports returns; earlier tests' managers are let go.
        Robolectric.setupContentProvider(InitializationProvider::class.java, app.packageName + ".androidx-startup")
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // observerMap is a private field of LifecycleRegistry, read by reflection. Every
        // AppOpenManager except the current AdManager's is removed, so only one manager reacts to
        // the returns below.
        val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap")
            .apply { isAccessible = true }.get(registry) as Iterable<Map.Entry<LifecycleObserver, *>>
        observers.map { it.key }.filter { it is AppOpenManager && it !== adManager.appOpenManager }
            .forEach { registry.removeObserver(it) }

        // Returns at once, keeping the activity on the splash for the pause and resume cycles that
        // follow.
        launch { true }
        // Leaving and coming back twice while on the splash (a second return would show a loaded resume ad).
        repeat(2) {
            controller.pause().stop()
            idleUntil { true }
            controller.restart().resume()
            idleUntil { true }
        }
        // No open-app ad was set and no dismissal was recorded, so no resume ad appeared while the
        // splash was showing.
        assertNull(AppConstants.appOpenAd)
        assertNull(adManager.openAdDismissed.value)

        idleUntil { revenueOf("Splash_Int") }
        // Priority 1 comes from the served Splash_Int JSON, showing that the served entry replaced
        // the splash placement's default details.
        assertEquals(1, adManager.splashAdDetails.value!!.priority)
        assertTrue(revenueOf("Splash_Int"))
    }

    /** The menu tab shows the settings banner in its ad frame. */
    @Test
    fun theMenuTabShowsTheSettingsBanner() {
        // Marks the language screen as done, so the launch lands on the dashboard.
        adManager.tinyDb.putBoolean("lang_select_screen_shown", true)
        val frame = openMenuTab()
        val banner = FacebookUtils.adView!!
        assertTrue(frame.isShown)
        assertTrue(banner.parent === frame)
        assertEquals("Ad", (banner.getChildAt(0) as TextView).text)
    }

    /** A failed banner load, or a premium user, leaves the menu without the ad frame. */
    @Test
    fun theMenuTabHidesTheAdFrameWhenTheBannerFails() {
        adManager.tinyDb.putBoolean("lang_select_screen_shown", true)
        // Makes the banner load fail, so openMenuTab ends through the hidden-frame branch of its
        // wait.
        MobileAds.loadsFail = true
        assertEquals(View.GONE, openMenuTab().visibility)
    }

    @Test
    fun aPremiumUserGetsNoMenuBanner() {
        adManager.tinyDb.putBoolean("lang_select_screen_shown", true)
        // Sets the premium flag in AppPreferences and lists an owned, acknowledged subscription,
        // so both places that can mark the user premium agree.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPreferences", 0).edit()
            .putBoolean("premium_user", true).commit()
        BillingClient.ownedPurchases["subs"] = listOf(
            Purchase("""{"productId":"premium_yearly","purchaseToken":"token-1","purchaseState":1,"acknowledged":true}""", "")
        )
        val frame = openMenuTab()
        assertEquals(View.GONE, frame.visibility)
        // No banner view was created at all, not just hidden inside the frame.
        assertNull(FacebookUtils.adView)
    }
}
