/*
 * Starts MainActivity with the language and subscription screens already passed, switches the
 * dashboard pager to the browser tab and presses browse. The tests then drive BrowserFragment by
 * calling its web view's clients, its JavaScript bridges and its toolbar buttons directly.
 * Assertions read the ShadowWebView's recorded loads, reloads and scripts, TinyDB flags from Koin,
 * cookies, toasts, dialogs and the download DAO. Two tests serve post pages from a local
 * SiteServer through SiteStandIn.PROPERTY and clear it in finally. Koin and Timber trees are
 * removed after each test, because both are process-wide and outlive the Application that
 * Robolectric creates for each test.
 */
package app.ads.callbacks

import ads.common.AppConstants
import ads.common.FacebookUtils
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.navigation.fragment.NavHostFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import app.ads.AdManager
import app.browser.DownloadBottomSheet
import java.io.File
import java.time.Duration
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import sitestandin.SiteServer
import timber.log.Timber
import sitestandin.SiteStandIn
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.FacebookViewInterface
import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.utils.SharedPreferencesManager
import video.downloader.save.video.social.media.utils.custom_views.ObservableWebView
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment
import video.downloader.save.video.social.media.setOnline
import video.downloader.save.video.social.media.runUntil

/**
 * Robolectric's web view has no load progress (always 0); a page that has finished loading
 * reports 100, which is what the login check waits for.
 */
@Implements(WebView::class)
class LoadedPageWebView : ShadowWebView() {
    /**
     * With this shadow configured, every WebView.getProgress call in the test class returns 100,
     * so a progress check never sees a half-loaded page.
     */
    @Implementation
    protected fun getProgress(): Int = 100
}

/**
 * The browser tab from the app's start. Robolectric's web view neither loads pages nor runs
 * scripts: the tests call the tab's own web and chrome clients and its JavaScript bridges with
 * what a page would give, and check what the app does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LoadedPageWebView::class])
class BrowserTabTest {
    /**
     * Robolectric creates a new Application for each test, so it is read on each access instead of
     * being stored.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun online() {
        // A test class run before this one may have left the app's Timber tree (reading its Koin) planted.
        Timber.uprootAll()
        setOnline(true)
    }

    @After
    fun tearDown() {
        CookieManager.getInstance().removeAllCookies(null)
        stopKoin()
        // The app plants a Timber tree that reads Koin; Timber's forest outlives this Application.
        Timber.uprootAll()
    }


    /**
     * Fetched on each call, because Koin is stopped after every test and started again by the app.
     */
    private fun tinyDb(): TinyDB = GlobalContext.get().get()

    /**
     * Null until the nav host and its first child exist, so runUntil can poll it while the
     * activity starts.
     */
    private fun dashboard(): DashboardFragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as NavHostFragment?)
            ?.childFragmentManager?.fragments?.firstOrNull() as? DashboardFragment

    private fun browserTab(): BrowserFragment? =
        dashboard()?.childFragmentManager?.fragments?.filterIsInstance<BrowserFragment>()?.firstOrNull()

    /** Starts the app (language chosen, today's offer made), then opens the dashboard's browser tab. */
    private fun openBrowserTab(loggedIn: Boolean = false): BrowserFragment {
        // The screen time a day ahead and the language flag send the launch straight to the
        // dashboard. loggedIn picks the first page: home when true, watch when false, as the tests
        // assert.
        SharedPreferencesManager(app).setSubscriptionScreenTime(System.currentTimeMillis() + 86_400_000L)
        tinyDb().putBoolean("lang_select_screen_shown", true)
        tinyDb().putBoolean("IsLoggedInFromBottomSheet", loggedIn)
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        runUntil { dashboard()?.view != null }
        // Index 3 of the dashboard's pager is the browser tab.
        dashboard()!!.requireView().findViewById<ViewPager2>(R.id.viewpager).currentItem = 3
        runUntil { browserTab()?.view != null }
        val tab = browserTab()!!
        tab.requireView().findViewById<View>(R.id.browse_button).performClick()
        // Runs the work the browse click posted, so the first page load is recorded before the
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle()
        return tab
    }

    private fun web(tab: BrowserFragment) = tab.requireView().findViewById<ObservableWebView>(R.id.webViewBrowser)

    @Test
    fun browserTabLoadsTheWatchPageWithTheMobileAgentAndShowsProgress() {
        val tab = openBrowserTab()
        val web = web(tab)

        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.webView_bottom_layout).visibility)
        assertEquals(AppConstants.FACEBOOK_WATCH_URL, shadowOf(web).lastLoadedUrl)
        assertEquals(AppConstants.MOBILE_USER_AGENT, web.settings.userAgentString)
        assertTrue(web.settings.javaScriptEnabled)
        // The fragment itself is registered under mJava, the name the injected page scripts call
        // back into.
        assertSame(tab, shadowOf(web).getJavascriptInterface("mJava"))
        assertTrue(shadowOf(web).getJavascriptInterface("facebookDataGet") is FacebookViewInterface)
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.rlHeader).visibility)

        val spinner = tab.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshWebview)
        // Progress below 100 shows the pull-to-refresh spinner, and 100 hides it again.
        shadowOf(web).webChromeClient.onProgressChanged(web, 40)
        assertTrue(spinner.isRefreshing)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertFalse(spinner.isRefreshing)
    }

    @Test
    fun homePageSetsTheLoginAndTheWebBarsLogOutEndsIt() {
        val tab = openBrowserTab()
        val web = web(tab)

        // The site answers the log-in with its session cookie and the home page.
        CookieManager.getInstance().setCookie("https://m.facebook.com/", "c_user=100077; path=/")
        web.loadUrl("https://m.facebook.com/home.php")
        // Called by hand because the shadow never loads pages; the login check then reads the
        // c_user cookie set just above.
        shadowOf(web).webViewClient.onPageFinished(web, "https://m.facebook.com/home.php")
        assertTrue(tinyDb().getBoolean("IsLoggedInFromBottomSheet"))
        assertEquals("100077", FacebookUtils.getCookieValue("https://m.facebook.com/", "c_user"))
        // Once logged in, the tab hides its rlHeader bar.
        assertEquals(View.GONE, tab.requireView().findViewById<View>(R.id.rlHeader).visibility)

        activity.findViewById<View>(R.id.webView_turnoff_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(tinyDb().getBoolean("IsLoggedInFromBottomSheet"))
        assertNull(FacebookUtils.getCookieValue("https://m.facebook.com/", "c_user"))
        assertEquals(app.getString(R.string.text_log_out), ShadowToast.getTextOfLatestToast())
        // The flag and cookie are cleared at once, but the return to the watch page is checked
        // only after the looper is advanced a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(AppConstants.FACEBOOK_WATCH_URL, shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.rlHeader).visibility)

        // A page the site shows only when logged out ends a login the same way.
        tinyDb().putBoolean("IsLoggedInFromBottomSheet", true)
        web.loadUrl("https://m.facebook.com/")
        shadowOf(web).webViewClient.onPageFinished(web, "https://m.facebook.com/")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(tinyDb().getBoolean("IsLoggedInFromBottomSheet"))
        assertEquals(AppConstants.FACEBOOK_WATCH_URL, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun videoInAPostGoesToTheResolutionSheetAndIsDownloaded() {
        val server = SiteServer(File("../stubs/site")).start()
        System.setProperty(SiteStandIn.PROPERTY, server.baseUrl)
        try {
            // Granted up front, so the download path does not stop at a permission request.
            shadowOf(app).grantPermissions(*FacebookUtils.permissions)
            // Robolectric's device reports no free space unless told; the sheet checks it.
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000)
            val tab = openBrowserTab()
            val web = web(tab)
            val src = "https://video.xx.fbcdn.net/v/t42/sd.mp4?_nc_cat=1"
            val postLink = "https://www.facebook.com/samplepage/videos/1002/"
            // The post's data-store JSON carries the video src and the post link, the fields the
            // bridge reads from each post.
            val post = "<div data-store='{\"type\":\"video\",\"src\":\"$src\",\"videoURL\":\"$postLink\"}'" +
                " data-sigil=\"inlineVideo\"></div>"

            // The feed scraper hands the page's posts to the bridge, on the JavaBridge thread.
            val bridge = shadowOf(web).getJavascriptInterface("facebookDataGet") as FacebookViewInterface
            // Called on a separate thread and joined, as a bridge call arrives off the main
            // thread; the UI work it posts runs on the next idle.
            Thread { bridge.onLoading(arrayOf(post)) }.apply { start(); join() }
            shadowOf(Looper.getMainLooper()).idle()
            val button = shadowOf(web).lastEvaluatedJavascript
            // The bridge answers by evaluating a script that adds a button calling mJava.getFBData
            // with this post's link and src.
            assertTrue(button, button.contains("mJava.getFBData(") && button.contains("samplepage") && button.contains("sd.mp4"))

            // The post's download button is pressed.
            Thread { tab.getFBData(src, post, postLink) }.apply { start(); join() }
            shadowOf(Looper.getMainLooper()).idle()
            // Shown while the post is parsed (the stand-in may answer before this line).
            assertTrue(ShadowDialog.getShownDialogs().contains(tab.loadingDialog))
            runUntil { activity.supportFragmentManager.findFragmentByTag("ActionBottomDialog")?.view != null }
            assertFalse(tab.loadingDialog!!.isShowing)
            val sheet = activity.supportFragmentManager.findFragmentByTag("ActionBottomDialog") as DownloadBottomSheet
            // The resolution rows load after the sheet's view exists, so the test waits for at
            // least one.
            runUntil { (sheet.resolutionData?.items?.size ?: 0) > 0 }

            // Clicking the sheet body starts the download, which is expected to insert a
            // DownloadItem row.
            sheet.binding_sheet!!.bodyLayout.performClick()
            val dao = GlobalContext.get().get<AdManager>().downloadDao
            // Each call runs the query on a new single-thread executor and blocks for its result;
            // orEmpty turns a null result into an empty list.
            val downloads = { Executors.newSingleThreadExecutor().submit<List<DownloadItem>> { dao.getDownloads() }.get().orEmpty() }
            runUntil { downloads().isNotEmpty() }
            assertEquals(postLink, downloads().first().postLink)
            // The downloads list starts the download service with the new row.
            runUntil { shadowOf(app).peekNextStartedService()?.component?.className == ForegroundService::class.java.name }
        } finally {
            System.clearProperty(SiteStandIn.PROPERTY)
            server.stop()
        }
    }

    @Test
    fun webBarPullToRefreshAndReloadWhenTheNetworkComesBack() {
        val tab = openBrowserTab(loggedIn = true)
        val web = web(tab)
        assertEquals(AppConstants.FACEBOOK_HOME_URL, shadowOf(web).lastLoadedUrl)

        // Without this the shadow reports no history; the back press is then expected to call
        // goBack exactly once.
        shadowOf(web).setCanGoBack(true)
        activity.findViewById<View>(R.id.webView_back_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.webView_refresh_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertEquals(1, shadowOf(web).reloadInvocations)
        // mListener is SwipeRefreshLayout's private listener field; invoking it acts like a pull
        // to refresh without any touch gesture.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(
            tab.requireView().findViewById(R.id.swipeRefreshWebview), "mListener"
        ).onRefresh()
        assertEquals(2, shadowOf(web).reloadInvocations)
        web.loadUrl("https://m.facebook.com/watch/live/")
        // After another page was loaded, the home button is expected to load FACEBOOK_HOME_URL
        // again.
        activity.findViewById<View>(R.id.webView_home_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AppConstants.FACEBOOK_HOME_URL, shadowOf(web).lastLoadedUrl)

        // The page fails to load offline; the connection comes back.
        shadowOf(web).webViewClient.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", AppConstants.FACEBOOK_HOME_URL)
        assertTrue(tinyDb().getBoolean("WebViewError"))
        // Loads another page first, so a reload on reconnect shows up as a change of
        // lastLoadedUrl.
        web.loadUrl("about:blank")
        // The connectivity broadcast reaches the tab's receiver; with WebViewError set it is
        // expected to reload home and clear the flag.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AppConstants.FACEBOOK_HOME_URL, shadowOf(web).lastLoadedUrl)
        assertFalse(tinyDb().getBoolean("WebViewError"))
    }

    // ---------- Rules and error paths ----------

    @Test
    fun offlineDownloadAndLogOutWithoutLoginOnlySayWhy() {
        val tab = openBrowserTab()
        val web = web(tab)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Null capabilities for the active network make the device look offline to the app's
        // connectivity check.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)

        Thread { tab.getFBData("https://video.xx.fbcdn.net/v/t42/sd.mp4", "<div></div>", "https://www.facebook.com/samplepage/videos/1002/") }
            .apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.text_internet_issue), ShadowToast.getTextOfLatestToast())
        // The offline check ends the download before the loading dialog would be shown.
        assertFalse(ShadowDialog.getShownDialogs().contains(tab.loadingDialog))

        activity.findViewById<View>(R.id.webView_turnoff_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With no login, log-out only shows the not-logged-in toast, and the watch page from the
        // start stays loaded.
        assertEquals(app.getString(R.string.browser_not_logged_in), ShadowToast.getTextOfLatestToast())
        assertEquals(AppConstants.FACEBOOK_WATCH_URL, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun groupPostVideoGoesToTheSheetWithoutAParse() {
        val server = SiteServer(File("../stubs/site")).start()
        System.setProperty(SiteStandIn.PROPERTY, server.baseUrl)
        try {
            shadowOf(app).grantPermissions(*FacebookUtils.permissions)
            val tab = openBrowserTab(loggedIn = true)
            val src = "https://video.xx.fbcdn.net/v/t42/sd.mp4?_nc_cat=1"
            // A group permalink: the sheet gets the browser's src directly instead of a parsed
            // page.
            val groupPost = "https://www.facebook.com/groups/4455/permalink/1002/"

            Thread { tab.getFBData(src, "<div></div>", groupPost) }.apply { start(); join() }
            shadowOf(Looper.getMainLooper()).idle()
            // Not showing after idle, because no page parse is awaited for a group post.
            assertFalse(tab.loadingDialog!!.isShowing)
            runUntil { activity.supportFragmentManager.findFragmentByTag("ActionBottomDialog")?.view != null }
            val sheet = activity.supportFragmentManager.findFragmentByTag("ActionBottomDialog") as DownloadBottomSheet
            assertEquals(src, sheet.videoInfo!!.sdLink)
            assertEquals(groupPost, sheet.videoInfo!!.postLink)
            // The sheet offers the browser's video (and has finished reading its size).
            runUntil { (sheet.resolutionData?.items?.size ?: 0) > 0 }
        } finally {
            System.clearProperty(SiteStandIn.PROPERTY)
            server.stop()
        }
    }
}
