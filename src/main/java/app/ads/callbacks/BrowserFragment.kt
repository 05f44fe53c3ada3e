/*
 * Hosts a web view in which the user browses and logs in, and turns page data sent by the page's
 * script into a download sheet. onViewCreated builds a loading dialog and subscribes observer
 * objects to view-model LiveData. It then configures the web view with two JavaScript bridges and
 * its chrome and web clients, and loads the logged-in or logged-out start page. Views are looked
 * up once through findCachedView and kept in viewCache until onDestroyView clears it. Script calls
 * arrive through getFBData, which hops to the main thread, stores the URL, post link and HTML,
 * then launches work on the fragment's main-dispatcher scope, which onDestroy cancels.
 */
package app.ads.callbacks

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.ads.AdManager
import app.browser.BrowserWebViewClient
import app.browser.DownloadBottomSheet
import app.browser.ProgressChromeClient
import app.brasatro.BrowserViewModel

import ads.common.AppConstants
import ads.common.FacebookUtils

import ads.callbacks.AdCallback
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.activityViewModel

import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.FacebookViewInterface
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.models.entities.VideoInfo
import video.downloader.save.video.social.media.utils.custom_views.ObservableWebView
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

class BrowserFragment : Fragment(), CoroutineScope, AdCallback {

    /**
     * Built in onViewCreated only when a context is present, so it stays null otherwise.
     */
    var loadingDialog: Dialog? = null
    /**
     * showDownloadSheet opens a new sheet only while this is false.
     */
    var isDialogShown = false

    /**
     * Backs coroutineContext, so every launch from this fragment runs on the main thread; the
     * CoroutineScope factory adds a Job, which is what cancel() in onDestroy stops.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * Scoped to the activity, so its state outlives this fragment's view and is shared with the
     * activity's other fragments.
     */
    val viewModel: BrowserViewModel by activityViewModel()

    /**
     * Set by getFBData from the page's script; showDownloadSheet reads it together with pageTitle
     * and postLink.
     */
    var lastUrl: String = ""
    var pageTitle: String = ""
    var postLink = ""
    var isActive = true
    /**
     * Keyed by view id and filled lazily by findCachedView.
     */
    val viewCache = mutableMapOf<Int, View>()
    /**
     * Kept so onDestroyView can unregister the same listener instance.
     */
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null
    val prefs: TinyDB = get()
    val mAdsViewModel: AdManager = get()

    /**
     * Any inflation failure yields a null view, so onViewCreated is never called and the fragment
     * shows nothing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return try {
            inflater.inflate(R.layout.fragment_browser_layout, container, false)
        } catch (e: Exception) {
            if (e.message != null) e.message!!.contains("webview", false)
            null
        }
    }

    /**
     * Cancels coroutineScope's Job, stopping any coroutine still running from getFBData before the
     * fragment goes.
     */
    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The web view may already be detached here; its listener sits on the window's observer.
        scrollListener?.let { l ->
            activity?.window?.decorView?.viewTreeObserver?.takeIf { it.isAlive }?.removeOnScrollChangedListener(l)
        }
        // Cleared so a later onDestroyView finds nothing to remove.
        scrollListener = null
        super.onDestroyView()
        // Emptied so a recreated view is looked up afresh instead of the cache serving views from
        // the destroyed hierarchy.
        viewCache.clear()
    }

    override fun onPause() {
        try {
            // WebView.onPause is called reflectively; any failure, including a missing web view (a
            // null receiver), is swallowed.
            WebView::class.java.getMethod("onPause").invoke(findCachedView<ObservableWebView>(R.id.webViewBrowser))
        } catch (e: Exception) {
        }
        super.onPause()
    }

    override fun onResume() {
        try {
            // Mirror of onPause: resumes the web view and ignores any failure.
            WebView::class.java.getMethod("onResume").invoke(findCachedView<ObservableWebView>(R.id.webViewBrowser))
        } catch (e: Exception) {
        }
        super.onResume()
    }

    @SuppressLint("JavascriptInterface", "AddJavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("CHECK_SCREEN","BrowserFragment")

        // The dialog has no title and cannot be cancelled, so it stays up until code dismisses it.
        context?.let {
            loadingDialog  = Dialog(it).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setCancelable(false)
                setContentView(R.layout.checking_url_dailog)
            }
        }
        // The "browse" flag is persisted by the browse button's click, so on later visits the web
        // view shows at once and the button stays hidden.
        if (viewModel.adManager.tinyDb.getBoolean("browse")) {
            findCachedView<ObservableWebView>(R.id.webViewBrowser)?.visibility = View.VISIBLE
            findCachedView<ConstraintLayout>(R.id.browse_button)?.visibility = View.GONE

            // Get the dashboard fragment here
            findDashboardFragment()
        }

        val dashboardFragment = ((context as? MainActivity)?.supportFragmentManager?.findFragmentById(R.id.main_navigation_graph) as? NavHostFragment)
            ?.childFragmentManager
            ?.fragments?.get(0)

        // Every observer is bound to viewLifecycleOwner, so it stops receiving values when this
        // view is destroyed; the integer passed in selects the behaviour inside each observer
        // class.
        mAdsViewModel.fallbackResult.observe(viewLifecycleOwner, ObserverDispatcher(0, this, dashboardFragment))
        viewModel.loginCheck.observe(viewLifecycleOwner, Observer<Boolean?>(LoginObserverLambda(this, 2)))
        viewModel.loginUser.observe(viewLifecycleOwner, LoginObserver(this, 0))
        viewModel.loginResult.observe(viewLifecycleOwner, Observer<Boolean?>(LoginObserverLambda(this, 3)))
        viewModel.loginState.observe(viewLifecycleOwner, LoginObserver(this, 1))
        mAdsViewModel.internetAvailable.observe(viewLifecycleOwner, WebViewObserver(this, 1))
        viewModel.webViewUpdate.observe(viewLifecycleOwner, WebViewObserver(this, 2))
        viewModel.downloadSheetShown.observe(viewLifecycleOwner, WebViewObserver(this, 3))
        setupWebView()

        // The click persists the flag read above, so the button appears only until the first tap.
        findCachedView<ConstraintLayout>(R.id.browse_button)?.setOnClickListener {
            viewModel.adManager.tinyDb.putBoolean("browse", true)
            findCachedView<ObservableWebView>(R.id.webViewBrowser)?.visibility = View.VISIBLE
            findCachedView<ConstraintLayout>(R.id.browse_button)?.visibility = View.GONE
        }

        viewModel.selectedOption.observe(viewLifecycleOwner, WebViewObserver(this, 0))

        // Add scroll change listener
        scrollListener = ScrollResumeListener(this)
        // Registered before the view is attached; onDestroyView removes it from the decor view's
        // observer.
        findCachedView<ObservableWebView>(R.id.webViewBrowser)?.viewTreeObserver?.addOnScrollChangedListener(
            scrollListener
        )

        // Pull-to-refresh reloads whatever page the web view currently shows.
        findCachedView<SwipeRefreshLayout>(R.id.swipeRefreshWebview)
            ?.setOnRefreshListener { findCachedView<ObservableWebView>(R.id.webViewBrowser)?.reload() }
    }

    /**
     * Returns the cached view on a hit; on a miss it calls findViewById on the current root and
     * caches only non-null results. Before a view exists it returns null and caches nothing, and a
     * wrong T fails only where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(i: Int): T? {
        return (viewCache[i] ?: view?.findViewById<View>(i)?.also { viewCache[i] = it }) as T?
    }

    @JavascriptInterface
    fun getPageData(url: String, html: String, post_link: String) {
    }

    /**
     * Only logs; the flag passed by the script is not used.
     */
    @JavascriptInterface
    fun isCustomButtonDisplayed(isDisplayed: Boolean) {
        Log.e("BrowserSheetTest", "Fragment is browser and button is displayed")
    }

    /**
     * Page scripts call bridge methods off the main thread, so all work is posted to the main
     * looper.
     */
    @JavascriptInterface
    fun getFBData(url: String, html: String, post_link: String) {
        Handler(Looper.getMainLooper()).post {
        // A fragment that is no longer attached drops the call.
        val ctx = context ?: return@post
        if (FacebookUtils.isNetworkAvailable(ctx)) {
            // Only "&amp;" is unescaped, so "a=1&amp;b=2" becomes "a=1&b=2" and other entities
            // stay as they are.
            val decodedHtml = html.replace("&amp;", "&")

            viewModel.pageHtml = decodedHtml
            Log.e("getData1", post_link)
            postLink = post_link
            Log.e("getData1", post_link)
            lastUrl = url
            // Cleared on every page report, so the next download sheet gets an empty title.
            pageTitle = ""
            try {
                // launch uses this fragment's main scope, so the dialog work is cancelled with the
                // fragment.
                launch { runNetworkDialog(this@BrowserFragment) }
            } catch (_: Exception) {
            }
        } else {
            // When offline, the runnable is posted to the view's queue and is dropped if there is
            // no view.
            view?.post(BrowserRunnable(this, 2))
        }
        }
    }

    /**
     * Acts only while the bottom-sheet login flag is set; any exception is printed and not
     * rethrown.
     */
    fun logout() {
        try {
            if (prefs.getBoolean("IsLoggedInFromBottomSheet")) {

                context?.let {
                    FacebookUtils.noOpHandler(
                        it.applicationContext,
                        it.getString(R.string.text_log_out)
                    )
                }
                // Clearing the flag first means a second logout takes the else branch.
                prefs.putBoolean("IsLoggedInFromBottomSheet", false)

                findCachedView<RelativeLayout>(R.id.rlHeader)?.visibility = View.VISIBLE

                // postValue may be called from any thread; observers receive the value later on
                // the main thread.
                viewModel.loginUser.postValue("")

                viewModel.logoutEvent.postValue(true)
                FacebookUtils.logError("WebviewLoginLogout", "Log out From Menu")
                // Wipes every cookie in the app's WebView cookie store, ending the page session;
                // the null callback means completion is not reported.
                CookieManager.getInstance().removeAllCookies(null)
                // The follow-up runnable runs one second later on the main looper.
                Handler(Looper.getMainLooper()).postDelayed(BrowserRunnable(this, 3), 1000)
            } else {
                view?.post(BrowserRunnable(this, 4))

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun findDashboardFragment() {
        // Get the MainActivity instance
        val mainActivity = context as? MainActivity

        // Get the NavHostFragment
        val navHostFragment = mainActivity
            ?.supportFragmentManager
            ?.findFragmentById(R.id.main_navigation_graph) as? NavHostFragment

        // Get the first child fragment (which should be DashboardFragment)
        val dashboardFragment = navHostFragment
            ?.childFragmentManager
            ?.fragments
            ?.get(0)

        // Cast to DashboardFragment if needed
        val dashboard = dashboardFragment as? DashboardFragment
        dashboard?.getCurrentPageIndex()
    }

    fun setupWebView() {
        val mWebViewBrowser = findCachedView<ObservableWebView>(R.id.webViewBrowser)

        // Settings are applied before any URL is loaded, so the first page already uses the shared
        // user agent.
        mWebViewBrowser?.settings?.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            mWebViewBrowser?.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
            mediaPlaybackRequiresUserGesture = true
            domStorageEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            useWideViewPort = true
            saveFormData = true

            userAgentString = AppConstants.userAgent

        }

        // Exposes this fragment's @JavascriptInterface methods to page scripts under the name
        // "mJava".
        mWebViewBrowser?.addJavascriptInterface(this, "mJava")
        mWebViewBrowser!!.addJavascriptInterface(
            FacebookViewInterface(mWebViewBrowser, viewModel),
            "facebookDataGet"
        )

        // The same flag that logout clears decides which start page is loaded; posting defers the
        // load until the web view has processed its pending work.
        if (prefs.getBoolean("IsLoggedInFromBottomSheet")) {
            findCachedView<RelativeLayout>(R.id.rlHeader)?.visibility = View.GONE
            mWebViewBrowser?.post(BrowserRunnable(this, 0))
        } else {
            findCachedView<RelativeLayout>(R.id.rlHeader)?.visibility = View.VISIBLE
            mWebViewBrowser?.post(BrowserRunnable(this, 1))
        }

        mWebViewBrowser?.apply {
            webChromeClient = ProgressChromeClient(1,this@BrowserFragment)
            webViewClient = BrowserWebViewClient(1,this@BrowserFragment)
        }
    }

    /** Logged out: the log-in header shows and the watch page loads. */
    fun setUpWebNormal() {
        findCachedView<RelativeLayout>(R.id.rlHeader)?.visibility = View.VISIBLE
        findCachedView<ObservableWebView>(R.id.webViewBrowser)?.let {
            FacebookUtils.loadUrlWithCookies(it, AppConstants.facebookWatchUrl, AppConstants.userAgent)
        }
    }

    /** Logged in: the header hides and the home page loads with the session's cookies. */
    fun setUpWebDesktop() {
        findCachedView<RelativeLayout>(R.id.rlHeader)?.visibility = View.GONE
        findCachedView<ObservableWebView>(R.id.webViewBrowser)?.let {
            FacebookUtils.loadUrlWithCookies(it, AppConstants.facebookHomePhpUrl, AppConstants.userAgent)
        }
    }

    /**
     * Builds the video record from the state getFBData stored: the thumbnail, image and post link
     * all take postLink, and both time fields hold epoch milliseconds as strings.
     */
    fun showDownloadSheet(url: String) {

        Log.e("showInstructionDialog", "showDialog called")
        val videoInfo = VideoInfo().apply {
            videoUrl = url
            videoTitle = pageTitle
            thumbnailUrl = this@BrowserFragment.postLink
            imageUrl = thumbnailUrl
            extension = "mp4"
            timestamp = System.currentTimeMillis().toString()
            dateWithTime = System.currentTimeMillis().toString()
            postLink = this@BrowserFragment.postLink
        }
        if (!isDialogShown) {
            // downloadSheetShown is observed in onViewCreated, and the posted values reach
            // observers only after this call returns.
            viewModel.downloadSheetShown.postValue(true)
            viewModel.downloadSheetData.postValue(null)
            DownloadBottomSheet.newInstance().apply {
                listener = this@BrowserFragment
                isCancelable = false
                this@BrowserFragment.viewModel.selectedVideoInfo = videoInfo
                (this@BrowserFragment.context as? MainActivity)?.supportFragmentManager?.let {
                    show(it, "ActionBottomDialog")
                }
            }
        }

    }

    /**
     * The AdCallback hook does nothing here.
     */
    override fun onReady() {
    }

    /**
     * Makes the fragment itself a scope, so a bare launch inside it runs on coroutineScope.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext
}
