/*
 * Drives MainActivity under Robolectric through the dashboard's flows: typed and shared links, the
 * copied-link offer, the WebView post sheet, back-press dialogs and the update check. setUp gives
 * every test the same start: a local SiteServer whose base URL is published under
 * SiteStandIn.PROPERTY, granted media and notification permissions, registered free space, and
 * TinyDB flags that mark the language screen and consent as done. tearDown undoes the process-wide
 * parts: Koin, Timber trees, the exit flag, the property and the server. Network and parsing work
 * runs on real threads while the main looper is Robolectric's paused one. So runFor, waitFor and
 * showsWithin alternate short real sleeps with looper idling until a condition holds.
 */
package app.dashboard

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAdView
import app.browser.DownloadBottomSheet
import app.browser.BrowserBottomSheet
import app.ads.callbacks.LoadedPageWebView
import java.io.File
import java.time.Duration
import org.junit.After
import ads.common.AppConstants
import ads.common.FacebookUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.install.InstallException
import com.google.android.play.core.install.model.InstallErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.mp4parser.muxer.container.mp4.MovieCreator
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import sitestandin.SiteServer
import sitestandin.SiteStandIn
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.utils.custom_views.DragRatingView
import video.downloader.save.video.social.media.models.DownloadListItem
import video.downloader.save.video.social.media.models.FacebookViewInterface
import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.models.database.DataDb
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment
import video.downloader.save.video.social.media.setOnline

/**
 * A later run (language chosen, consent given) from the app's start: the splash goes to the
 * dashboard, whose home tab and shared links turn a post link (served by the site stand-in) into a
 * download handed to the download service, which saves it from the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardFlowTest {
    /**
     * Started fresh in every setUp and stopped in tearDown, so no test reaches a server started by
     * another.
     */
    private lateinit var server: SiteServer
    /**
     * The Robolectric Application for the current test; permissions, preferences, packageManager
     * features and started services are all set or read through its shadow.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Started before the property is set, since the next line needs the base URL the running
        // server got; the relative folder path is resolved against the test's working directory.
        server = SiteServer(File("../stubs/site")).start()
        // Any code that reads this system property gets the local server's base URL; tearDown
        // clears it, so a later test cannot pick up a stopped server's address.
        System.setProperty(SiteStandIn.PROPERTY, server.baseUrl)
        // Granted on the shadow application before any activity is built, so permission checks for
        // these already see them granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.POST_NOTIFICATIONS)
        // Registers the data directory with 1,000,000 blocks in total, 500,000 free and 500,000
        // available, so a free-space check on it sees room to save.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000)
        // As on a device, the public Download folder lies inside external storage (FileProvider's external-path root).
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        // commit writes synchronously, so the activity built afterwards already sees the language
        // screen and consent as done.
        app.getSharedPreferences("TinyDB", Context.MODE_PRIVATE).edit()
            .putBoolean("lang_select_screen_shown", true).putBoolean("is_consent_done", true).commit()
    }

    @After
    fun tearDown() {
        // Koin's global context outlives the Application, and starting it again while it runs
        // throws, so it is stopped before the next test's app starts its own.
        stopKoin()
        // Trees planted by each started app stay in Timber's process-wide forest; uprooting them
        // keeps logging from piling up across tests.
        timber.log.Timber.uprootAll()
        // A static flag that outlives the activity; it is reset so that a test that pressed Exit
        // leaves no trace for the next.
        AppConstants.isExitCalled = false
        // Cleared before the server stops, so nothing later resolves the address of a server that
        // is gone.
        System.clearProperty(SiteStandIn.PROPERTY)
        server.stop()
    }

    private fun goOnline() {
        // Tests call this at different points, before or after building the activity, so its place
        // decides whether the start itself sees a connection.
        setOnline(true)
    }

    /** Runs the main looper while the site stand-in answers on its own threads. */
    private fun runFor(millis: Long) {
        // Each step sleeps 50 ms of real time for the other threads, then advances the paused
        // looper by 200 ms. So runFor(1000) makes 10 steps: 0.5 s real, 2 s of looper time.
        // Integer division drops the remainder: runFor(150) makes 1 step and runFor(50) none.
        repeat((millis / 100).toInt()) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
    }

    /** Runs the main looper until the condition holds (or 20 s of real time pass); the site stand-in and the parser run on their own threads. */
    private fun waitFor(condition: () -> Boolean): Boolean {
        // The 20 s deadline is wall-clock time; each pass of the loop, runFor(200), sleeps 100 ms
        // in real time and advances the looper by 400 ms.
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) runFor(200)
        // The condition is checked once more after the loop, so the result reflects the state
        // after the last step even when the deadline ended it; most callers wrap the call in
        // assertTrue.
        return condition()
    }

    /** Starts the app from the launcher as StartTest does and waits for the dashboard's home tab. */
    private fun startApp(): ActivityController<MainActivity> {
        // A launcher intent, so MainActivity starts as it would from the home screen rather than
        // from a share.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        // setup() runs create, start, postCreate, resume and visible, so the splash is already
        // showing when the loop below begins.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        var seconds = 0
        // Idles one simulated second at a time until the home tab's link field exists. The
        // post-increment caps the loop at 20 passes. The controller is returned either way, so a
        // missing field surfaces at the caller's findViewById.
        while (controller.get().findViewById<View>(R.id.link_edittext) == null && seconds++ < 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        return controller
    }

    private fun dashboard(activity: MainActivity): DashboardFragment {
        // The NavHostFragment sits in the activity's fragment manager under the navigation
        // container's id; single() on its children throws unless the dashboard is the only
        // fragment there.
        val host = activity.supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as NavHostFragment
        return host.childFragmentManager.fragments.single() as DashboardFragment
    }

    /** The showing dialog that holds the given view (other dialogs of the start may show after it). */
    private fun shownDialogWith(id: Int) =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    /** Whether [text] shows within ten seconds (a snackbar waits for the one before it to go). */
    private fun showsWithin(activity: MainActivity, text: String): Boolean {
        // Each of the 50 checks is followed by runFor(200), which sleeps 100 ms in real time and
        // advances the looper by 400 ms.
        repeat(50) {
            // Reads the visible texts of the whole window each time, so a snackbar anywhere in the
            // decor view counts.
            if (texts(activity.window.decorView).contains(text)) return true
            runFor(200)
        }
        return false
    }

    /**
     * The post sheet's page shows [post]: its feed bridge adds the post's Download button, which is
     * then pressed (the page's script calls the sheet's mJava bridge on the JavaBridge thread).
     */
    private fun pressDownloadOnPost(sheet: BrowserBottomSheet, post: String, src: String, postLink: String) {
        // The !! fails at once if the sheet has not built its WebView yet.
        val web = sheet.getCachedView<WebView>(R.id.webView)!!
        // Robolectric's WebView shadow records each addJavascriptInterface call, so the interface
        // the sheet registered under this name can be fetched and called directly.
        val bridge = shadowOf(web).getJavascriptInterface("facebookDataGet") as FacebookViewInterface
        // Called on its own thread and joined, as a page script's bridge call comes off the main
        // thread; the idle after it runs whatever the call posted to the main thread.
        Thread { bridge.onLoading(arrayOf(post)) }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        // The bridge must have injected a script that calls mJava.getFBData with the video source;
        // JSONObject.quote gives src in the same quoted, escaped form a script literal takes.
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("mJava.getFBData(" + org.json.JSONObject.quote(src)))
        // assertSame shows that the sheet itself is registered as mJava, so the direct
        // sheet.getFBData call below is the same call the injected script makes.
        assertSame(sheet, shadowOf(web).getJavascriptInterface("mJava"))
        Thread { sheet.getFBData(src, post, postLink) }.apply { start(); join() }
    }

    /**
     * Depth-first walk that collects the text of every TextView currently shown, in layout order;
     * the recursive calls fill the shared out list, and a null or non-text view adds nothing.
     */
    private fun texts(view: View?, out: MutableList<String> = mutableListOf()): List<String> {
        if (view is TextView && view.isShown) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    @Test
    fun homeTabChecksTheLinkThenDownloadsTheChosenResolution() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        // The same launcher start as startApp, written out inline.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        var seconds = 0
        while (activity.findViewById<View>(R.id.link_edittext) == null && seconds++ < 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // The tab strip's visible texts are its labels, so the list comparison also checks their
        // order.
        val tabs = texts(activity.findViewById(R.id.tablayout))
        assertEquals(listOf("Home", "Downloads", "Menu", "Browser"), tabs)
        goOnline()

        val input = activity.findViewById<EditText>(R.id.link_edittext)!!
        val download = activity.findViewById<View>(R.id.download_layout)!!
        // Clicked with an empty field, which must answer with the no-link snackbar.
        download.performClick()
        assertTrue(showsWithin(activity, activity.getString(R.string.text_link_no_link)))
        // The next message waits for this snackbar to go.
        assertTrue(waitFor { !texts(activity.window.decorView).contains(activity.getString(R.string.text_link_no_link)) })
        // A well-formed link on another host, which must draw the not-valid message.
        input.setText("https://www.example.com/watch/1003/")
        Thread.sleep(600) // the button drops clicks that come within 500 ms (wall clock) of the last
        download.performClick()
        assertTrue(showsWithin(activity, activity.getString(R.string.text_link_not_valid)))

        input.setText("https://www.facebook.com/samplepage/videos/1003/")
        Thread.sleep(600)
        download.performClick()
        var waited = 0
        // Each pass, runFor(500), makes 5 steps, so 60 passes give up to 60 s of looper time and
        // 15 s of real sleep; the extra runFor(500) afterwards lets the list bind.
        while (activity.supportFragmentManager.findFragmentByTag("ActionBottomDialog") == null && waited++ < 60) runFor(500)
        runFor(500)
        // Here the tag is on the activity's fragment manager; the WebView post sheet in other
        // tests uses the same tag on the dashboard's child manager.
        val sheet = activity.supportFragmentManager.findFragmentByTag("ActionBottomDialog") as DownloadBottomSheet
        val sheetView = sheet.dialog!!.window!!.decorView
        val rows = sheetView.findViewById<RecyclerView>(R.id.rvResoultions)
        val shown = texts(rows)
        // The list itself is the failure message, so a failed check shows which rows did appear.
        assertTrue(shown.toString(), shown.containsAll(listOf("MP4 - 720P", "MP4 - 360P", "SD", "HD")))

        rows.getChildAt(0).performClick() // 720p, a video-only DASH stream
        runFor(500)
        // The runFor(2000) that follows makes 20 steps: 4 s of looper time and 1 s of real sleep
        // for the save and the service start.
        sheetView.findViewById<View>(R.id.llDownload).performClick()
        runFor(2000)

        val dao = DataDb.getInstance(app).getDownloadItemDao()
        // single() fails if the click saved no download, or more than one.
        val saved = dao.getDownloads().single()
        assertTrue(saved.link, saved.link!!.contains("v720.mp4"))
        // Queried in raw SQL through Room's open helper; the first FileProgress row must carry the
        // saved download's id, and use closes the cursor.
        DataDb.getInstance(app).openHelper.readableDatabase.query("SELECT fileId FROM FileProgress").use {
            assertTrue(it.moveToNext())
            assertEquals(saved.id, it.getInt(0))
        }
        // nextStartedService pops the intent the app passed to startService, so it can be checked
        // here and then used to run the service.
        val started = shadowOf(app).nextStartedService
        assertEquals(ForegroundService::class.java.name, started.component?.className)
        // The extra is read with a default of 0, so -1 shows that the intent set it.
        assertEquals(-1, started.getIntExtra("exsistingIndex", 0))
        @Suppress("DEPRECATION")
        val item = started.getSerializableExtra("serviceDownloadItem") as DownloadListItem
        assertEquals(saved.id, item.downloadItem?.id)
        // The 720p choice has no sound of its own, so the item carries a separate audio link.
        assertTrue(item.audioItem!!.link!!.contains("audio.mp4"))

        // Run as Android runs it, the service fetches the stream and the page's audio track from the
        // site stand-in and merges them into the download folder's file.
        val service = Robolectric.buildService(ForegroundService::class.java, started).create().startCommand(0, 1)
        val file = FacebookUtils.createDownloadFile(saved.filename!!, "mp4")
        // Lists the sample-entry type of each track in the output file, sorted; null while the
        // file is missing or not yet a readable MP4, so the wait below keeps polling.
        val tracks = { runCatching { MovieCreator.build(file.path).tracks.map { it.sampleEntries.first().type }.sorted() }.getOrNull() }
        // Done means the row has status 1 and the file holds exactly one avc1 video track and one
        // mp4a audio track.
        assertTrue(waitFor { dao.getDownloads().single().status == 1 && tracks() == listOf("avc1", "mp4a") })
        assertEquals(file.path, dao.getDownloads().single().fileLink)
        // The downloads tab shows it finished.
        activity.findViewById<TabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        assertTrue(waitFor {
            texts(activity.window.decorView).contains("${saved.filename}.mp4") &&
                shadowOf(activity.findViewById<ImageView>(R.id.download_status_icon).drawable).createdFromResId ==
                R.drawable.play_download_icon
        })
        // Ends the service's lifecycle inside this test.
        service.destroy()
    }

    @Test
    fun sharedLinkOpensThePostSheetWhoseDownloadButtonOffersTheResolutionsThenDownloads() {
        // Robolectric reports no system feature unless one is set, so code that checks for WebView
        // support would otherwise see none.
        shadowOf(app.packageManager).setSystemFeature("android.software.webview", true)
        goOnline()
        // The link sits inside other words, so the app must find the URL within the shared text.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "Look https://www.facebook.com/samplepage/videos/1002/")
            .putExtra("isFromExternal", true).setClass(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // runFor(3000) makes 30 steps: 6 s of looper time and 1.5 s of real sleep, for the start
        // and the share dialog.
        runFor(3000)
        val host = activity.supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as NavHostFragment
        val dashboard = host.childFragmentManager.fragments.single() as DashboardFragment

        // The latest dialog must show the link taken from the shared text; its rlOpen opens that
        // link.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains("https://www.facebook.com/samplepage/videos/1002/"))
        dialog.findViewById<View>(R.id.rlOpen).performClick()
        // The result is not asserted here; the lines after it fail if the sheet never came.
        waitFor { dashboard.childFragmentManager.findFragmentByTag("ActionBottomDialog") != null }
        val sheet = dashboard.childFragmentManager.findFragmentByTag("ActionBottomDialog")
        assertTrue(sheet is BrowserBottomSheet)
        assertNotNull((sheet as DialogFragment).dialog)
        // The prefetched HD URL is compared in full, query string included.
        assertEquals("https://video.xx.fbcdn.net/v/t42/hd.mp4?_nc_cat=1&efg=eyJ2IjoxfQ%3D%3D",
            dashboard.getMainViewModel().prefetchedInfo?.hdUrl)

        val postLink = "https://www.facebook.com/samplepage/videos/1002/"
        val src = "https://video.xx.fbcdn.net/v/t42/sd.mp4?_nc_cat=1"
        // The post markup carries its video src and post link in a data-store JSON attribute; the
        // same src and postLink are passed as the expected arguments of the injected call.
        pressDownloadOnPost(sheet as BrowserBottomSheet, "<div data-store='{\"type\":\"video\",\"src\":\"$src\"," +
            "\"videoURL\":\"$postLink\"}' data-sigil=\"inlineVideo\"></div>", src, postLink)
        // The checking dialog gives way to the resolution sheet once the post is parsed.
        assertTrue(waitFor { activity.supportFragmentManager.findFragmentByTag("ActionBottomDialog")?.view != null })
        // Once the post is parsed, the sheet's checking dialog must be closed and the llLoginFb
        // prompt must not be showing.
        assertFalse(sheet.loadingDialogShowing)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.llLoginFb) != null })
        val resolutions = activity.supportFragmentManager.findFragmentByTag("ActionBottomDialog") as DownloadBottomSheet
        val sheetView = resolutions.dialog!!.window!!.decorView
        val rows = sheetView.findViewById<RecyclerView>(R.id.rvResoultions)
        // Rows can bind after the sheet's view exists, so this waits for the SD and HD labels.
        assertTrue(waitFor { texts(rows).containsAll(listOf("SD", "HD")) })

        rows.getChildAt(0).performClick()
        runFor(500)
        sheetView.findViewById<View>(R.id.llDownload).performClick()
        val dao = DataDb.getInstance(app).getDownloadItemDao()
        // The download must be stored under this post link.
        assertTrue(waitFor { dao.getDownloads().any { it.postLink == postLink } })
        // peekNextStartedService leaves the intent queued, unlike nextStartedService in the first
        // test.
        assertTrue(waitFor { shadowOf(app).peekNextStartedService()?.component?.className == ForegroundService::class.java.name })
    }

    @Test
    fun sharedPostWithoutADirectLinkOpensThePostSheet() {
        shadowOf(app.packageManager).setSystemFeature("android.software.webview", true)
        goOnline()
        val post = "https://www.facebook.com/samplepage/posts/1004/"
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, post)
            .putExtra("isFromExternal", true).setClass(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertTrue(waitFor { shownDialogWith(R.id.rlOpen) != null })
        shownDialogWith(R.id.rlOpen)!!.findViewById<View>(R.id.rlOpen).performClick()
        assertTrue(waitFor { dashboard(activity).childFragmentManager.findFragmentByTag("ActionBottomDialog") is BrowserBottomSheet })
        // copiedLink is read from the class itself, not from the sheet, and must hold the shared
        // post link.
        assertEquals(post, BrowserBottomSheet.copiedLink)

        val sheet = dashboard(activity).childFragmentManager.findFragmentByTag("ActionBottomDialog") as BrowserBottomSheet
        val web = sheet.getCachedView<WebView>(R.id.webView)!!
        // A fullscreen video tapped before the post's link is known leaves the page as it is.
        sheet.viewModel.prefetchedInfo!!.postLink = null
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "fb://fullscreen/1004"))
        // The main WebView stays shown, the chrome WebView stays hidden, and no script has been
        // evaluated.
        assertTrue(web.isShown)
        assertFalse(sheet.getCachedView<WebView>(R.id.webViewChrome)!!.isShown)
        assertFalse(sheet.javascriptEvaluated)
    }

    @Test
    fun sharedLinkOnAColdStartWaitsThroughTheSplashThenTheDashboardOffersIt() {
        app.getSharedPreferences("Subscription", Context.MODE_PRIVATE).edit() // today's offer made
            .putLong("Subscription", System.currentTimeMillis() + 86_400_000L).commit()
        goOnline()
        // No isFromExternal extra here, unlike the other shared-link tests.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "Look https://www.facebook.com/samplepage/videos/1002/").setClass(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The link offer and the dashboard's field are checked together: the offer must not show
        // while the splash is still up.
        assertTrue(waitFor { shownDialogWith(R.id.rlOpen) != null })
        assertTrue(activity.findViewById<View>(R.id.link_edittext) != null) // the splash has given way to the dashboard
        assertTrue(texts(shownDialogWith(R.id.rlOpen)!!.window!!.decorView).contains("https://www.facebook.com/samplepage/videos/1002/"))
    }

    /**
     * LoadedPageWebView is installed as the WebView shadow for this test only.
     */
    @Test
    @Config(shadows = [LoadedPageWebView::class])
    fun homeTabPostWithoutADirectLinkFallsBackToTheWebViewSheetWhoseDownloadButtonFindsNoVideo() {
        val (activity, sheet) = pasteAPostWithoutADirectLink()

        // The post links to its page but gives no video: the parsed page has none either.
        pressDownloadOnPost(sheet, "<a href=\"https://www.facebook.com/samplepage/posts/1004/\">A post</a>", "",
            "https://www.facebook.com/samplepage/posts/1004/")
        // llLoginFb is the prompt that must appear when no video is found.
        assertTrue(waitFor { shownDialogWith(R.id.llLoginFb) != null })
        assertFalse(sheet.loadingDialogShowing)
        // No resolution sheet was opened on the activity.
        assertNull(activity.supportFragmentManager.findFragmentByTag("ActionBottomDialog"))

        // The loaded post page's own source has no video link either: the sheet requests the post again.
        shownDialogWith(R.id.llLoginFb)!!.findViewById<View>(R.id.ivCancel).performClick()
        val web = sheet.getCachedView<WebView>(R.id.webView)!!
        // The shadow WebView neither loads pages nor reports progress, so loadUrl followed by
        // onProgressChanged(100) stands in for a finished load.
        web.loadUrl("https://m.facebook.com/samplepage/posts/1004/")
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        // The last evaluated script's callback receives the page source JSON-quoted, as
        // evaluateJavascript delivers results; here it is a page with no video.
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue(org.json.JSONObject.quote("<div>A post</div>"))
        assertTrue(waitFor { shownDialogWith(R.id.llLoginFb) != null })
        assertFalse(sheet.loadingDialogShowing)
    }

    @Test
    fun homeTabPostWithoutADirectLinkFallsBackToTheWebViewSheetThenTheDownloadSheetWithItsAds() {
        val (activity, browserSheet) = pasteAPostWithoutADirectLink()
        val dashboard = dashboard(activity)

        // The page's script reports a group video: the download sheet opens with the native ad the
        // dashboard loaded when the browser sheet started; its Download shows the interstitial loaded then.
        browserSheet.getFBData("https://video.xx.fbcdn.net/v/t42/sd.mp4", "", "https://www.facebook.com/groups/1/posts/1004/")
        assertTrue(waitFor { activity.supportFragmentManager.findFragmentByTag("ActionBottomDialog") != null })
        val sheet = activity.supportFragmentManager.findFragmentByTag("ActionBottomDialog") as DownloadBottomSheet
        val sheetView = sheet.dialog!!.window!!.decorView
        // shownNativeAd only counts an ad view that is shown, not one that is merely present.
        assertTrue(waitFor { shownNativeAd(sheetView) != null })
        // The interstitial must still be held by the dashboard's ad manager when Download is
        // pressed.
        assertNotNull(dashboard.mainViewModel.adManager.interstitialAd)
        sheetView.findViewById<View>(R.id.llDownload).performClick()
        runFor(1000)
        // The ad_revenue event for the Download_Complete_Int placement, logged under the
        // FirebaseAnalytics tag, is what shows that the interstitial ran.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any {
            it.msg.startsWith("logEvent ad_revenue ") && it.msg.contains("Download_Complete_Int")
        })
    }

    /** A post link with no direct video link pasted on the home tab: the dashboard opens the WebView post sheet. */
    private fun pasteAPostWithoutADirectLink(): Pair<MainActivity, BrowserBottomSheet> {
        shadowOf(app.packageManager).setSystemFeature("android.software.webview", true)
        // startApp has waited for the link field; the link is then typed and Download clicked
        // once, so no 500 ms gap is needed.
        val activity = startApp().get()
        goOnline()
        activity.findViewById<EditText>(R.id.link_edittext).setText("https://www.facebook.com/samplepage/posts/1004/")
        activity.findViewById<View>(R.id.download_layout).performClick()

        val dashboard = dashboard(activity)
        assertTrue(waitFor { dashboard.childFragmentManager.findFragmentByTag("ActionBottomDialog") is BrowserBottomSheet })
        assertEquals("https://www.facebook.com/samplepage/posts/1004/", BrowserBottomSheet.copiedLink)
        // The WebView sheet lives on the dashboard's child manager; the activity's manager must
        // not yet hold a resolution sheet under the same tag.
        assertNull(activity.supportFragmentManager.findFragmentByTag("ActionBottomDialog"))

        return activity to dashboard.childFragmentManager.findFragmentByTag("ActionBottomDialog") as BrowserBottomSheet
    }

    /**
     * Depth-first search for the first NativeAdView that is shown; a hidden view ends the search
     * into its subtree, since isShown is false for it and every child.
     */
    private fun shownNativeAd(view: View): NativeAdView? = when {
        !view.isShown -> null
        view is NativeAdView -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shownNativeAd(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun copiedLinkIsOfferedOnceOnResumeThenAutopasteParsesAtOnce() {
        shadowOf(app.packageManager).setSystemFeature("android.software.webview", true)
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        // Filled before the app starts, with the link inside other text.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "See https://www.facebook.com/samplepage/videos/1002/"))
        val controller = startApp()
        val activity = controller.get()
        goOnline()
        // tvCopiedLink marks the copied-link offer dialog.
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvCopiedLink) != null })
        val offer = ShadowDialog.getLatestDialog()
        assertTrue(texts(offer.window!!.decorView).contains("https://www.facebook.com/samplepage/videos/1002/"))
        // Ticking cbChoice before closing turns on Autopaste, which is read back from TinyDB
        // below.
        offer.findViewById<CheckBox>(R.id.cbChoice).performClick()
        offer.findViewById<View>(R.id.rlClose).performClick()
        assertTrue(dashboard(activity).tinyDb.getBoolean("Autopaste"))

        controller.pause().resume() // the same link again: not offered twice
        // runFor(2000) gives the resumed screen 4 s of looper time to offer a link a second time.
        runFor(2000)

        // A new link: with Autopaste on, resuming must open the post sheet directly, without a new
        // offer.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.facebook.com/samplepage/videos/1001/"))
        controller.pause().resume()
        val dashboard = dashboard(activity)
        assertTrue(waitFor { dashboard.childFragmentManager.findFragmentByTag("ActionBottomDialog") is BrowserBottomSheet })
        // getShownDialogs counts every dialog ever shown, so this proves one offer across the
        // start and both resumes.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.findViewById<View>(R.id.tvCopiedLink) != null })
        assertEquals("https://www.facebook.com/samplepage/videos/1001/", BrowserBottomSheet.copiedLink)
    }

    @Test
    fun backOnHomeFirstOffersTheRatingThenTheExitDialogWhoseExitClosesTheApp() {
        val activity = startApp().get()
        AppConstants.secondInterstitialAd = null // no exit ad loaded (one would come first on back)
        // The first back on the home tab must bring the rating dialog.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(waitFor { shownDialogWith(R.id.ratingBar) != null })
        val rating = shownDialogWith(R.id.ratingBar)!!
        assertTrue(rating.findViewById<View>(R.id.ratingBar) is DragRatingView)
        rating.findViewById<View>(R.id.tvLater).performClick()
        assertFalse(rating.isShowing)

        // A second back, with the rating closed, must reach the exit dialog.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(waitFor { shownDialogWith(R.id.exit_btn) != null })
        val exit = shownDialogWith(R.id.exit_btn)!!
        assertEquals(activity.getString(R.string.exit), exit.findViewById<TextView>(R.id.exit_btn).text.toString())
        exit.findViewById<View>(R.id.exit_btn).performClick()
        runFor(500)
        // runFor(500) lets the exit's posted work run before isFinishing is checked.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backOnceRatedGoesStraightToTheExitDialog() {
        // With the rating marked done, the first back must skip the rating dialog.
        app.getSharedPreferences("TinyDB", Context.MODE_PRIVATE).edit().putBoolean(AppConstants.RATING_DONE_KEY, true).commit()
        val activity = startApp().get()
        AppConstants.secondInterstitialAd = null // no exit ad loaded (one would come first on back)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(waitFor { shownDialogWith(R.id.exit_btn) != null })
        val exit = shownDialogWith(R.id.exit_btn)!!
        assertNull(shownDialogWith(R.id.ratingBar))
        // Cancel closes the exit dialog and leaves the activity running.
        exit.findViewById<View>(R.id.exit_cancel_btn).performClick()
        assertFalse(exit.isShowing)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun updateCheckRunsOnceAndWithoutAPlayStoreEndsQuietly() {
        // Online, with the subscription screen already offered today, the splash ends in the dashboard, which then checks.
        app.getSharedPreferences("Subscription", Context.MODE_PRIVATE).edit()
            .putLong("Subscription", System.currentTimeMillis() + 86_400_000L).commit()
        goOnline()
        val activity = startApp().get()
        // Waits on the activity's isActive flag before reading its update manager.
        assertTrue(waitFor { activity.isActive })
        // The !! needs the update manager to exist by now; appUpdateInfo is a task that completes
        // on its own.
        val info = activity.appUpdateManager!!.appUpdateInfo
        assertTrue(waitFor { info.isComplete })
        // Robolectric has no Play Store, so the task must fail with an InstallException carrying
        // ERROR_PLAY_STORE_NOT_FOUND.
        assertEquals(InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND, (info.exception as InstallException).errorCode)
        runFor(500)
        assertEquals(1, ShadowLog.getLogsForTag("checkupdate").size) // no update offered or installed
        assertFalse(activity.isFinishing)
    }
}
