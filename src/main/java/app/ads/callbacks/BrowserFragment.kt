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
import android.view.Window
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.w1_2
import androidx.navigation.fragment.NavHostFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.ads.AdManager
import app.browser.BrowserWebViewClient
import app.browser.ProgressChromeClient
import app.browser.ViewModelLambda
import app.download.work.ObserverWrapper
import app.brasatro.BrowserViewModel

import ads.common.AppConstants
import ads.common.FacebookUtils

import ads.callbacks.AdCallback
import app.dispatch.CoroutineDispatcherIo
import app.sheet.BottomSheetConfig
import app.text.StringUtils
import app.video.VideoInfo
import app.viewutil.ViewUtils
import b8.y_2
import tls.socket.AppViewModels

import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.FacebookViewInterface
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.utils.custom_views.ObservableWebView
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

class BrowserFragment : Fragment(), y_2, AdCallback {

    var loadingDialog: Dialog? = null
    var isDialogShown = false

    val coroutineScope = androidx.work.x_2.b(CoroutineDispatcherIo.dispatcher)

    val viewModel: BrowserViewModel by ViewUtils.lazy(ViewModelLambda(this, w1_2(6, this), 4))

    var lastUrl: String = ""
    var pageTitle: String = ""
    var postLink = ""
    var isActive = true
    val viewCache = mutableMapOf<Int, View>()
    val prefs: TinyDB = com.bumptech.glide.d_2.q(this).b.b(null, TinyDB::class) as TinyDB
    val mAdsViewModel: AdManager = com.bumptech.glide.d_2.q(this).b.b(null, AdManager::class) as AdManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return try {
            inflater.inflate(R.layout.fragment_browser_layout, container, false)
        } catch (e: Exception) {
            if (e.message != null) StringUtils.contains(e.message!!, "webview", false)
            null
        }
    }

    override fun onDestroy() {
        androidx.work.x_2.n(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onPause() {
        try {
            WebView::class.java.getMethod("onPause").invoke(findCachedView<ObservableWebView>(R.id.webViewBrowser))
        } catch (e: Exception) {
        }
        super.onPause()
    }

    override fun onResume() {
        try {
            WebView::class.java.getMethod("onResume").invoke(findCachedView<ObservableWebView>(R.id.webViewBrowser))
        } catch (e: Exception) {
        }
        super.onResume()
    }

    @SuppressLint("JavascriptInterface", "AddJavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("CHECK_SCREEN","BrowserFragment")

        context?.let {
            loadingDialog  = Dialog(it).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setCancelable(false)
                setContentView(R.layout.checking_url_dailog)
            }
        }
        if (viewModel.adManager.tinyDb.getBoolean("browse")) {
            findCachedView<ObservableWebView>(R.id.webViewBrowser)?.visibility = View.VISIBLE
            findCachedView<ConstraintLayout>(R.id.browse_button)?.visibility = View.GONE

            // Get the dashboard fragment here
            findDashboardFragment()
        }

        val dashboardFragment = ((context as? MainActivity)?.supportFragmentManager?.findFragmentById(R.id.main_navigation_graph) as? NavHostFragment)
            ?.childFragmentManager
            ?.fragments?.get(0)

        mAdsViewModel.fallbackResult.observe(viewLifecycleOwner, ObserverDispatcher(0, this, dashboardFragment))
        viewModel.loginCheck.observe(viewLifecycleOwner, ObserverWrapper(7, LoginObserverLambda(this, 2)))
        viewModel.loginUser.observe(viewLifecycleOwner, LoginObserver(this, 0))
        viewModel.loginResult.observe(viewLifecycleOwner, ObserverWrapper(7, LoginObserverLambda(this, 3)))
        viewModel.loginState.observe(viewLifecycleOwner, LoginObserver(this, 1))
        mAdsViewModel.adEvent.observe(viewLifecycleOwner, WebViewObserver(this, 1))
        viewModel.webViewUpdate.observe(viewLifecycleOwner, WebViewObserver(this, 2))
        viewModel.downloadSheetShown.observe(viewLifecycleOwner, WebViewObserver(this, 3))
        setupWebView()

        findCachedView<ConstraintLayout>(R.id.browse_button)?.setOnClickListener(com.google.android.material.datepicker.d_2(this, 8))

        viewModel.selectedOption.observe(viewLifecycleOwner, WebViewObserver(this, 0))

        // Add scroll change listener
        findCachedView<ObservableWebView>(R.id.webViewBrowser)?.viewTreeObserver?.addOnScrollChangedListener(
            ScrollResumeListener(this)
        )

        findCachedView<SwipeRefreshLayout>(R.id.swipeRefreshWebview)
            ?.setOnRefreshListener(androidx.core.app.f_2(this,25))
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(i: Int): T? {
        return (viewCache[i] ?: view?.findViewById<View>(i)?.also { viewCache[i] = it }) as T?
    }

    @JavascriptInterface
    fun getPageData(url: String, html: String, post_link: String) {
    }

    @JavascriptInterface
    fun isCustomButtonDisplayed(isDisplayed: Boolean) {
        Log.e("BrowserSheetTest", "Fragment is browser and button is displayed")
    }

    @JavascriptInterface
    fun getFBData(url: String, html: String, post_link: String) {
        if (FacebookUtils.isNetworkAvailable(requireContext())) {
            StringUtils.replace(html, "&amp;", "&")

            viewModel.pageHtml = html
            Log.e("getData1", post_link)
            postLink = post_link
            Log.e("getData1", post_link)
            lastUrl = url
            pageTitle = ""
            try {
                androidx.work.x_2.G(this, null, 0, NetworkDialogCoroutine(this, null), 3)
            } catch (_: Exception) {
            }
        } else {
            view?.post(BrowserRunnable(this, 2))
        }
    }

    fun logout() {
        try {
            if (prefs.getBoolean("IsLoggedInFromBottomSheet")) {

                context?.let {
                    FacebookUtils.noOpHandler(
                        it.applicationContext,
                        it.getString(R.string.text_log_out)
                    )
                }
                prefs.putBoolean("IsLoggedInFromBottomSheet", false)

                findCachedView<RelativeLayout>(R.id.rlHeader)?.visibility = View.VISIBLE

                viewModel.loginUser.i("")

                viewModel.logoutEvent.i(true)
                FacebookUtils.logError("WebviewLoginLogout", "Log out From Menu")
                CookieManager.getInstance().removeAllCookies(null)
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

        mWebViewBrowser?.addJavascriptInterface(this, "mJava")
        mWebViewBrowser!!.addJavascriptInterface(
            FacebookViewInterface(mWebViewBrowser, viewModel),
            "facebookDataGet"
        )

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

    fun showDownloadSheet(url: String) {

        Log.e("showInstructionDialog", "showDialog called")
        val videoInfo = VideoInfo().apply {
            videoUrl = url
            videoTitle = pageTitle
            videoThumbUrl = postLink
            videoImageUrl = videoThumbUrl
            container = "mp4"
            createdAt = System.currentTimeMillis().toString()
            qualityType = System.currentTimeMillis().toString()
            hostUrl = postLink
        }
        if (!isDialogShown) {
            viewModel.downloadSheetShown.i(true)
            viewModel.downloadSheetData?.i(null)
            AppViewModels.newDownloadBottomSheet().apply {
                listener = this@BrowserFragment
                isCancelable = false
                this@BrowserFragment.viewModel.selectedVideoInfo = videoInfo
                (this@BrowserFragment.context as? MainActivity)?.supportFragmentManager?.let {
                    show(it, "ActionBottomDialog")
                }
            }
        }

    }

    override fun onReloadRequested() {
    }

    override fun s(): BottomSheetConfig = coroutineScope.context
}
