package video.downloader.save.video.social.media.language

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import ads.common.AppConstants
import app.tutorial.TutorialDialogFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zeugmasolutions.localehelper.LocaleHelper
import com.zeugmasolutions.localehelper.Locales
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import timber.log.Timber
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.utils.SharedPreferencesManager
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.home.InsideSettingLanguageFragment
import video.downloader.save.video.social.media.view.fragments.language.LanguageFragment
import java.time.Duration
import java.util.Locale
import video.downloader.save.video.social.media.setOnline
import video.downloader.save.video.social.media.runUntil

/** The language screens, the how-to-download tutorial and the menu tab, run from the app's start. */
@RunWith(RobolectricTestRunner::class)
class LanguageScreensTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val tinyDb: TinyDB get() = GlobalContext.get().get()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity: MainActivity get() = controller.get()

    @Before
    fun setUp() {
        // The subscription offer was already made today, so the splash does not open it.
        SharedPreferencesManager(app).setSubscriptionScreenTime(System.currentTimeMillis() + 86_400_000L)
        // Each test is a new process: the locale helper reads the stored locale again at the first attach.
        LocaleHelper::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
    }

    @After
    fun tearDown() {
        stopKoin()
        // The app plants a Timber tree that reads Koin; Timber's forest outlives this Application.
        Timber.uprootAll()
        Locale.setDefault(Locale.US)
    }

    /** Starts MainActivity from the launcher and runs the main looper (splash timers, ads) until [done]. */
    private fun launch(done: () -> Boolean) {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        runUntil(done)
    }


    private fun destination(): Int? =
        (activity.supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as NavHostFragment?)
            ?.navController?.currentDestination?.id

    private fun screen(): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as NavHostFragment?)
            ?.childFragmentManager?.primaryNavigationFragment

    private fun row(position: Int): View {
        val list = screen()!!.requireView().findViewById<RecyclerView>(R.id.rv_languages)
        list.scrollToPosition(position)
        runUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun openMenuTab() {
        val pager = findPager(activity.window.decorView)!!
        pager.setCurrentItem(2, false)
        runUntil { activity.findViewById<View?>(R.id.language_selection)?.isShown == true }
    }

    private fun findPager(view: View): ViewPager2? {
        if (view is ViewPager2) return view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) findPager(view.getChildAt(i))?.let { return it }
        return null
    }

    /** A first run leads from the splash to the language list (with its native ad); choosing one goes on in it. */
    @Test
    fun firstRunPicksTheLanguageAndGoesOnToTheDashboardInIt() {
        // Online, as the language screen shows its ad slot only with a connection.
        setOnline(true)
        launch { destination() == R.id.selectLanguage && screen()?.view != null }
        val first = activity
        val list = screen()!!.requireView().findViewById<RecyclerView>(R.id.rv_languages)
        assertEquals(25, list.adapter!!.itemCount)
        runUntil { first.findViewById<android.widget.FrameLayout>(R.id.language_mNative_AD_Container).childCount > 0 }

        row(2).performClick() // Arabic
        first.findViewById<View>(R.id.select_language).performClick()
        runUntil { activity !== first && destination() == R.id.dashboard_fragment }

        assertEquals(2, tinyDb.getInt(AppConstants.languageKey))
        assertTrue(tinyDb.getBoolean("lang_select_screen_shown"))
        assertEquals("ar", Locale.getDefault().language)
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.window.decorView.layoutDirection)
        // The dashboard shows its texts in the chosen language (values-ar).
        runUntil { activity.findViewById<TabLayout?>(R.id.tablayout)?.getTabAt(0) != null }
        assertEquals("الرئيسية", activity.findViewById<TabLayout>(R.id.tablayout).getTabAt(0)!!.text)
    }

    /** The menu's language row opens the list with the current one ticked; a new one is applied and the screen closes. */
    @Test
    fun menuChangesTheLanguageAndGoesBack() {
        tinyDb.putBoolean("lang_select_screen_shown", true)
        launch { destination() == R.id.dashboard_fragment }
        openMenuTab()

        activity.findViewById<View>(R.id.language_selection).performClick()
        runUntil { destination() == R.id.insideSettingLanguageFragment && screen()?.view != null }
        assertTrue(screen() is InsideSettingLanguageFragment)
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.selected_icon).visibility)
        assertEquals(View.GONE, row(8).findViewById<View>(R.id.selected_icon).visibility)

        val before = activity
        row(8).performClick() // French
        assertEquals(View.VISIBLE, row(8).findViewById<View>(R.id.selected_icon).visibility)
        before.findViewById<View>(R.id.select_language).performClick()
        runUntil { activity !== before && destination() == R.id.dashboard_fragment }

        assertEquals(8, tinyDb.getInt(AppConstants.languageKey))
        assertEquals("fr", Locale.getDefault().language)
        assertEquals(View.LAYOUT_DIRECTION_LTR, activity.window.decorView.layoutDirection)
    }

    /** "How to download" opens the five-step tutorial; Next walks it, Done closes it and records it. */
    @Test
    fun howToDownloadWalksTheTutorialAndClosesIt() {
        // Remote config shows the rows that name the social network (how to download, disclaimer).
        FirebaseRemoteConfig.setRemoteValues(mapOf("is_meta_data_show" to true))
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        tinyDb.putBoolean("lang_select_screen_shown", true)
        launch { destination() == R.id.dashboard_fragment }
        openMenuTab()

        activity.findViewById<View>(R.id.option1_how_to_download).performClick()
        runUntil { activity.supportFragmentManager.findFragmentByTag("TutorialDialog")?.view != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("TutorialDialog") as TutorialDialogFragment
        val pager = dialog.requireView().findViewById<ViewPager2>(R.id.tutorial_viewpager)
        val next = dialog.requireView().findViewById<View>(R.id.next_tutorial)
        repeat(4) { next.performClick() }
        runUntil { pager.currentItem == 4 }
        assertEquals(
            app.getString(R.string.text_done),
            dialog.requireView().findViewById<TextView>(R.id.next_tutorial_text).text.toString()
        )

        next.performClick()
        runUntil { activity.supportFragmentManager.findFragmentByTag("TutorialDialog") == null }
        assertTrue(tinyDb.getBoolean(AppConstants.tutorialKey))
        assertFalse(tinyDb.getBoolean("isTutorialOneTimeClicked"))
    }

    /** The menu's share, privacy policy, feedback and disclaimer rows. */
    @Test
    fun menuRowsShareOpenThePolicyAskForFeedbackAndShowTheDisclaimer() {
        FirebaseRemoteConfig.setRemoteValues(mapOf("is_meta_data_show" to true))
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        tinyDb.putBoolean("lang_select_screen_shown", true)
        launch { destination() == R.id.dashboard_fragment }
        openMenuTab()
        val shadow = shadowOf(activity)

        activity.findViewById<View>(R.id.option2_share_with_friends).performClick()
        val share = shadow.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertTrue(tinyDb.getBoolean("isShareDialogShown"))

        activity.findViewById<View>(R.id.privacy_policy).performClick()
        val policy = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, policy.action)
        assertEquals(app.getString(R.string.utils_privacy_policy_url), policy.dataString)

        activity.findViewById<View>(R.id.feedback_layout).performClick()
        runUntil { shadow.peekNextStartedActivity() != null }
        val feedback = shadow.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, feedback.action)

        activity.findViewById<View>(R.id.option_disclaimer).performClick()
        val disclaimer = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(disclaimer.isShowing)
        disclaimer.findViewById<View>(R.id.okay).performClick()
        assertFalse(disclaimer.isShowing)
    }

    /** Rule: the language stored on an earlier run is read back at the next start (locale, RTL, menu title, no language screen). */
    @Test
    fun storedLanguageIsReadBackAtTheNextStart() {
        // What an earlier run left: Urdu chosen (index 4) and applied through the locale helper.
        tinyDb.putBoolean("lang_select_screen_shown", true)
        tinyDb.putInt(AppConstants.languageKey, 4)
        LocaleHelper.setLocale(app, Locales.Urdu)
        Locale.setDefault(Locale.US) // a new process starts in the system language

        launch { destination() == R.id.dashboard_fragment }
        assertEquals("ur", Locale.getDefault().language)
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.window.decorView.layoutDirection)
        openMenuTab()
        assertEquals(
            activity.resources.getStringArray(R.array.choice_items)[4],
            activity.findViewById<TextView>(R.id.app_language_text_sub).text.toString()
        )
    }

    /** Rule: confirming the language already in use in the settings list stores and applies nothing and stays. */
    @Test
    fun confirmingTheCurrentLanguageKeepsItAndStays() {
        tinyDb.putBoolean("lang_select_screen_shown", true)
        launch { destination() == R.id.dashboard_fragment }
        openMenuTab()
        activity.findViewById<View>(R.id.language_selection).performClick()
        runUntil { destination() == R.id.insideSettingLanguageFragment && screen()?.view != null }
        val same = activity

        row(0).performClick()
        same.findViewById<View>(R.id.select_language).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertTrue(activity === same)
        assertEquals(R.id.insideSettingLanguageFragment, destination())
        assertEquals("en", Locale.getDefault().language)
    }
}
