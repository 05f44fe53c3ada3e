/*
 * Hosts a WebView in a bottom sheet that loads a post page and receives the page HTML and a
 * playable video URL through JavaScript bridge callbacks. From those it opens DownloadBottomSheet,
 * shows a DASH-stream notice, or requests the post again. onViewCreated drives the setup in order:
 * initialSetup configures the WebView and its clients, observeViewModel reacts to the
 * activity-shared BrowserViewModel, and setupClickListeners wires the FAB, close and info views.
 * Bridge callbacks write mutable fields and view-model properties (playableUrl, postLink,
 * linkDetail, linkDetailViaButton), which setupOptionsSheet later reads to decide. Views are
 * reached only through getCachedView, whose cache lives until onDestroyView.
 */
package app.browser

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.FacebookViewInterface
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.models.entities.LinkDetail
import video.downloader.save.video.social.media.models.entities.LinkDetailViaButton
import video.downloader.save.video.social.media.models.enums.FacebookVideoType
import video.downloader.save.video.social.media.view.activities.MainActivity
import app.ads.AdManager
import app.brasatro.BrowserViewModel
import ads.common.AppConstants
import ads.common.FacebookUtils
import ads.common.BottomSheetLayoutListener
import utils.NoticeType
import ads.callbacks.AdCallback
import kotlin.jvm.internal.Ref
import video.downloader.save.video.social.media.models.entities.VideoInfo

/**
 * Implementing CoroutineScope lets bare launch calls, as in getFBData, run on scope's Main
 * dispatcher. AdCallback requires onReady, which does nothing here.
 */
class BrowserBottomSheet : BottomSheetDialogFragment(), CoroutineScope, AdCallback {
    private var rootView: View? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * This is a getter, so reading scope, which is declared further down, is not affected by field
     * initialisation order.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onReady() {

    }

    /**
     * Kept so onDismiss can close the info dialog if it is still on screen when the sheet goes
     * away.
     */
    private var privateVideoDialog: AlertDialog? = null
    /**
     * Maps a view id to the view found for it. onDestroyView clears it so a later view hierarchy
     * is never served views from an earlier one.
     */
    private val viewCache = mutableMapOf<Int, View>()


    /**
     * Koin's sharedViewModel scopes this to the host activity, so its LiveData and fields are
     * shared with other fragments of that activity.
     */
    val viewModel: BrowserViewModel by sharedViewModel()
    /**
     * Has its own Job and is cancelled in onDestroy. After that, launch calls on this fragment
     * start nothing.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * setupOptionsSheet unescapes "&amp;" in this and checks it with isValidPageXml. If the check
     * fails, the page source is read again through fetchPageSource.
     */
    var pageSource: String = ""
    /**
     * Used as postLink only when neither linkDetailViaButton nor linkDetail has been received.
     */
    var defaultUrl: String = ""

    companion object {
        /** The post link the user copied or pasted, which the sheet opens after a log-in. */
        var copiedLink = ""
        /** The post the sheet is for, which LoadPageCoroutine requests again. */
        val currentUrl get() = copiedLink
    }


    /**
     * Set by showInitialDialog. dismissLoadingDialog only closes the loader while this flag is
     * true and the dialog reports isShowing.
     */
    var loadingDialogShowing = false
    /**
     * Built in initialSetup with setCancelable(false), so the user cannot close it with the back
     * key. It stays null if there was no context at setup.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Uses the same layout as loadingDialog but can be cancelled. It is shown only for fresh
     * starts in setupOptionsSheet and is dismissed in onDestroyView.
     */
    private var checkingDialog: Dialog? = null
    /**
     * While true, fetchPageSource returns without evaluating any script.
     */
    var javascriptEvaluated = false


    /**
     * Both dialogs are only created when a context is attached. Otherwise they stay null, and
     * every later show or dismiss goes through ?. and does nothing. The IsLoggedInFromBottomSheet
     * preference picks between webViewSetupLoggedIn and configuring the WebView inline for the
     * prefetched post.
     */
    @SuppressLint("SetTextI18n")
    fun initialSetup() {
        Log.e("missionLoading", "initialSetup: ")

        setCancelable(true)
        // Reset to false in onDismiss.
        viewModel.isSheetOpen = true
        context?.let {
            loadingDialog = Dialog(it)
            loadingDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            loadingDialog?.setCancelable(false)
            loadingDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loadingDialog?.setContentView(R.layout.checking_url_dailog)
        }
        context?.let {
            checkingDialog = Dialog(it)
            checkingDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            checkingDialog?.setCancelable(true)
            checkingDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            checkingDialog?.setContentView(R.layout.checking_url_dailog)
        }

        // TinyDB preference. When it is set, the WebView is configured by webViewSetupLoggedIn,
        // which also loads url_dailymotion and hides the header.
        if (!preferences.getBoolean("IsLoggedInFromBottomSheet")) {
            if ("".contains("group") || "".contains(
                    "story"
                ) || (""
                    .contains("login") && "".contains("next"))
            ) {
                try {
                    webViewSetupLoggedIn()
                    Handler(Looper.getMainLooper()).postDelayed({
                    }, 150)
                } catch (ignored: Exception) {
                }
            } else {
                // A missing or empty description skips the WebView setup and browsingActive.
                if (!viewModel.prefetchedInfo?.videoDescription.isNullOrEmpty()) {
                    try {
                        Log.e("BrowserSheetTest", "webViewSetupNotLoggedIn")

                        getCachedView<LinearLayout>(R.id.llHeader)?.visibility = View.GONE
                        val delayTime: Long = 500
                        // The null-and-empty check above keeps this !! from throwing in the normal
                        // case. Any exception is caught below and the setup is abandoned silently.
                        val url: String = viewModel.prefetchedInfo?.videoDescription!!
                        getCachedView<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true
                        getCachedView<WebView>(R.id.webView)?.settings?.loadWithOverviewMode = true
                        getCachedView<WebView>(R.id.webView)?.apply {
                            settings?.setRenderPriority(WebSettings.RenderPriority.HIGH)
                        }
                        getCachedView<WebView>(R.id.webView)?.settings?.mediaPlaybackRequiresUserGesture =
                            true
                        getCachedView<WebView>(R.id.webView)?.settings?.domStorageEnabled = true
                        getCachedView<WebView>(R.id.webView)?.settings?.useWideViewPort = true
                        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when they are stale
                        // and only goes to the network for resources that are not cached.
                        getCachedView<WebView>(R.id.webView)?.settings?.cacheMode =
                            WebSettings.LOAD_CACHE_ELSE_NETWORK
                        getCachedView<WebView>(R.id.webView)?.settings?.userAgentString =
                            AppConstants.userAgent
                        // Exposes this fragment to page scripts as "mJava". Only its
                        // @JavascriptInterface methods (getData, getFBData,
                        // isCustomButtonDisplayed, getPageData) are callable, and they run on the
                        // WebView's bridge thread, not the main thread.
                        getCachedView<WebView>(R.id.webView)?.addJavascriptInterface(
                            this,
                            "mJava"
                        )

                        // The !! throws when the WebView is missing. The catch below swallows it,
                        // and browsingActive is still set because that line sits outside the try.
                        getCachedView<WebView>(R.id.webView)!!.addJavascriptInterface(
                            FacebookViewInterface(getCachedView<WebView>(R.id.webView)!!, viewModel),
                            "facebookDataGet"
                        )
                        // post queues the load on the main looper, so it starts only after this
                        // synchronous setup has assigned the chrome and web clients below.
                        getCachedView<WebView>(R.id.webView)?.post {
                            getCachedView<WebView>(R.id.webView)?.loadUrl(getString(R.string.url_dailymotion))
                        }
                        // Passes a mutable 500 ms holder and mode 2. webViewSetupLoggedIn passes
                        // mode 1 to the same client class.
                        getCachedView<WebView>(R.id.webView)?.webChromeClient = ProgressChromeClient2(this, Ref.LongRef().apply { element = delayTime }, 2)

                        // The client gets the prefetched description as its url and 0, unlike
                        // webViewSetupLoggedIn, which uses FacebookWebViewClient.
                        getCachedView<WebView>(R.id.webView)?.webViewClient = FacebookWebClient(this, url, 0)
                    } catch (ignored: Exception) {
                    }
                    // Runs even when the WebView setup above threw.
                    viewModel.browsingActive.value = true
                }
            }
        } else {
            try {
                webViewSetupLoggedIn()
            } catch (ignored: Exception) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle has to run before the dialog is created, which is why it is in onCreate rather
        // than in the view callbacks.
        setStyle(STYLE_NORMAL, R.style.SomeStyle)
    }

    override fun onDestroy() {
        // Cancels coroutines still pending from getFBData or setupOptionsSheet, such as a queued
        // showInitialDialog.
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Undoes what onViewCreated registered. It removes the layout listener from the observer of
     * the stored rootView, then drops every pending mainHandler runnable, since a null token
     * removes all of them, including queued toasts.
     */
    override fun onDestroyView() {
        // Clean up listeners and handlers
        rootView?.viewTreeObserver?.let { observer ->
            layoutListener?.let { observer.removeOnGlobalLayoutListener(it) }
        }
        downloadViewModel.adEvent.value = null

        mainHandler.removeCallbacksAndMessages(null)
        // MainScope is not tied to this fragment, so the dismissal still runs after onDestroyView
        // has returned.
        MainScope().launch { checkingDialog?.dismiss() }
        super.onDestroyView()
        // Cleared after super so a later view hierarchy is looked up fresh rather than served old
        // views.
        viewCache.clear()
    }

    /**
     * Resets the shared state so the next sheet starts clean. It clears the link details and ad
     * LiveData, marks the sheet closed in both view models, and clears the LinkCopied preference.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        preferences.putBoolean("LinkCopied", false)
        FacebookUtils.logTest("DownloadFragment onDismiss BrowserSheet")
        Log.e("CHECK_ERROR", "onDismiss Called")
        downloadViewModel.adEvent.value = null
        downloadViewModel.adLoaded.value = null
        downloadViewModel.adError.value = null

        viewModel.linkEvent.value = null
        privateVideoDialog?.let {
            if (it.isShowing)
                it.dismiss()
        }
        dismissLoadingDialog()
        viewModel.linkDetail = null
        viewModel.linkDetailViaButton = null
        viewModel.isSheetOpen = false
        downloadViewModel.browserSheetClosed = true
    }

    /**
     * Called by page script on the bridge thread. Only the manifest is unescaped, so "a=1&amp;b=2"
     * becomes "a=1&b=2" while url is stored as given. setupOptionsSheet uses the stored LinkDetail
     * only when linkDetailViaButton is null.
     */
    @JavascriptInterface
    fun getData(url: String, manifest: String, post_link: String) {
        val manifest = manifest.replace("&amp;", "&")

        val linkDetail = LinkDetail()
        linkDetail.url = url
        linkDetail.html = manifest
        linkDetail.postLink = post_link
        viewModel.linkDetail = linkDetail
        Log.e("BrowserSheetTest", "getData()")
    }

    @JavascriptInterface
    fun getFBData(url: String, html: String, post_link: String) {
        // JavascriptInterface methods are called off the main thread. A call that arrives after
        // the fragment was detached does nothing.
        val getCtx = context ?: return
        if (FacebookUtils.isNetworkAvailable(getCtx)) {
            val html = html.replace("&amp;", "&")


            // These fields are overwritten on each call, so the last callback wins.
            viewModel.pageHtml = html
            postLink = post_link
            playableUrl = url
            extraInfo = ""
            // Group posts open the download sheet right here. Every other type starts a new fetch.
            val facebookVideoType = FacebookUtils.getFacebookVideoType(post_link)

            if (facebookVideoType == FacebookVideoType.Group) {
                // Taken from playableUrl, which was set from url just above.
                val sdUrl = playableUrl
                context?.let { ctx ->
                    val videoInfo = VideoInfo().apply {
                        videoId = sdUrl
                        videoTitle = extraInfo
                        videoDescription = this@BrowserBottomSheet.postLink
                        extension = "mp4"
                        date = System.currentTimeMillis().toString()
                        dateWithTime = System.currentTimeMillis().toString()
                        originalUrl = this@BrowserBottomSheet.postLink
                    }

                    val sheet = DownloadBottomSheet.newInstance()
                    sheet.listener = this
                    viewModel.selectedVideoInfo = videoInfo

                    // postValue is used because this runs on the bridge thread, where setValue
                    // would throw.
                    viewModel.downloadSheetShown.postValue(true)
                    sheet.isCancelable = false

                    // The safe cast means a context that is not MainActivity shows no sheet,
                    // although selectedVideoInfo and downloadSheetShown have already been set.
                    val activity = ctx as? MainActivity
                    activity?.supportFragmentManager?.let { fm ->
                        sheet.show(
                            fm,
                            "ActionBottomDialog"
                        )
                    }
                }
            } else {
                fetchPending = false
                // Both launches go to scope's Main dispatcher as separate coroutines. The dialog
                // coroutine is queued first, and the fetch receives the launching coroutine's
                // scope.
                launch { showInitialDialog() }
                launch { LaunchFetchLambda(this@BrowserBottomSheet, getCtx).invokeSuspend(this) }
            }
        } else {
            // Without a network, the toast is posted to mainHandler because a Toast needs a looper
            // thread. The application context and message are captured first, so the runnable does
            // not touch the fragment.
            context?.let {
                val appCtx = it.applicationContext
                val message = it.getString(R.string.text_internet_issue)
                mainHandler.post { Toast.makeText(appCtx, message, Toast.LENGTH_SHORT).show() }
            }
        }
    }

    @JavascriptInterface
    fun isCustomButtonDisplayed(flag: Boolean) {
        if (flag) {
            customButtonDisplayed = true
            Log.e("BrowserSheetTest", "Custom Button Displayed so FAB will not show")
        }else{
            Log.e("BrowserSheetTest", "Custom Button not Displayed so FAB will show")
        }
    }

    @JavascriptInterface
    fun getPageData(url: String, html: String, post_link: String) {
        val html = html.replace("&amp;", "&")

        val linkDetailViaButton = LinkDetailViaButton()
        linkDetailViaButton.url = url
        linkDetailViaButton.html = html
        linkDetailViaButton.postLink = post_link
        viewModel.linkDetailViaButton = linkDetailViaButton
    }


    /**
     * The FAB reveals llFab and runs setupOptionsSheet with an empty origin and no fresh start, so
     * checkingDialog is not shown from there.
     */
    fun setupClickListeners() {
        getCachedView<FloatingActionButton>(R.id.fab)?.let { button ->
            FacebookUtils.setSafeClickListener(button) {
                Log.e("BrowserSheetTest", "fab callback")
                getCachedView<View>(R.id.llFab)?.visibility = View.VISIBLE
                setupOptionsSheet("", false)
            }
        }
        getCachedView<ImageView>(R.id.imageView)?.setOnClickListener {
            Log.e("BrowserSheetTest", "Close Button")
            // Set before dismiss. onDismiss then sets the same flag again.
            downloadViewModel.browserSheetClosed = true
            dismiss()
        }
        getCachedView<RelativeLayout>(R.id.rlInfo)?.setOnClickListener {
            showPrivateVideoDialog()
        }
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed
     * and re-added with the next view.
     */
    fun observeViewModel() {
        viewModel.downloadSheetShown.observe(viewLifecycleOwner){
            if (it == true) {
                Log.e("BrowserSheetTest", "Process Terminated")

                getCachedView<ConstraintLayout>(R.id.loading)?.visibility = View.GONE
                getCachedView<View>(R.id.llFab)?.visibility = View.VISIBLE
            }
        }

        // A false sheetVisible marks the browser sheet as not closed in AdManager.
        viewModel.sheetVisible.observe(viewLifecycleOwner) {
            if (it == false) {
                downloadViewModel.browserSheetClosed = false
            }
        }

        downloadViewModel.adEvent.observe(viewLifecycleOwner){
        }

        // setupOptionsSheet has already dismissed the loader before setting this, so that second
        // dismiss finds the flag false and does nothing.
        viewModel.dashStreamDetected.observe(viewLifecycleOwner) {
            if (it == true) {
                dismissLoadingDialog()
            }
        }
    }


    /**
     * Chooses the video source in this order: linkDetailViaButton, then parsing pageSource when
     * linkDetail is null, then linkDetail. For example, if parsing returns "" and
     * prefetchedInfo.videoId is "X", playableUrl becomes "X" but startOver is still true, so the
     * post is requested again rather than opening a sheet.
     */
    fun setupOptionsSheet(origin: String, isNeedToStartFresh: Boolean) {
        try {
            context?.let { getCtx ->
                if (FacebookUtils.isNetworkAvailable(getCtx)) {
                    Log.e("BrowserSheetTest", "optionsSheetSetup")
                    // Stays true when parsing and the prefetched fallback both give "", which also
                    // leads to another request.
                    var startOver = true
                    // Reset to false only when the page source fails validation below.
                    optionsSheetShown = true

                    pageSource = pageSource.replace("&amp;", "&")

                    if (FacebookUtils.isValidPageXml(pageSource)) {
                        if (isNeedToStartFresh) {
                            // Shown only for fresh starts and never dismissed within this method.
                            lifecycleScope.launch(Dispatchers.Main) { checkingDialog?.show() }
                        }
                        // The button and linkDetail branches overwrite this with their own HTML.
                        viewModel.pageHtml = pageSource
                        if (viewModel.linkDetailViaButton != null) {
                            // These !! reads throw if a field of the stored detail is null. The
                            // outer catch only prints the trace, so no sheet opens.
                            viewModel.pageHtml = viewModel.linkDetailViaButton?.html!!
                            postLink = viewModel.linkDetailViaButton?.postLink!!
                            playableUrl = viewModel.linkDetailViaButton?.url!!
                            extraInfo = ""
                            Log.e("BrowserSheetTest", "Got SD url $playableUrl from getData()")
                            startOver = false

                        } else if (viewModel.linkDetail == null) {
                            postLink = defaultUrl
                            val sd_pls =
                                FacebookUtils.getPlayableUrlFromPageSource(
                                    pageSource
                                )
                            Log.e("BrowserSheetTest", "Got SD url $playableUrl from getPlayableUrlFromPageSource")
                            playableUrl = sd_pls
                            var retryParsing = false
                            if (sd_pls == "" && viewModel.prefetchedInfo != null && viewModel.prefetchedInfo!!.videoId != null) {
                                Log.e("BrowserSheetTest", "SD URL not pre-fetched")
                                playableUrl = viewModel.prefetchedInfo!!.videoId!!
                                retryParsing = true
                            }
                            if (playableUrl != "") {
                                startOver = retryParsing
                            }
                            extraInfo = ""
                        } else {
                            viewModel.pageHtml = viewModel.linkDetail?.html!!
                            postLink = viewModel.linkDetail?.postLink!!
                            playableUrl = viewModel.linkDetail?.url!!
                            extraInfo = ""
                            Log.e("BrowserSheetTest", "Got SD url $playableUrl from getData()")

                            startOver = false
                        }
                        // When startOver is true, the loading dialog is shown and no download
                        // sheet opens here: the post is requested again (LaunchIoLambda).
                        if (startOver) {
                            Log.e("BrowserSheetTest", "SD URL linkParsing again")
                            launch(Dispatchers.Main) { showInitialDialog() }
                            // Invoked directly on the calling thread, right after the dialog
                            // launch is queued.
                            LaunchIoLambda(this, this).invoke()
                        } else {
                            dismissLoadingDialog()

                            // Matches ".mpd?" only, so "x.mpd?a=1" counts as a DASH stream but a
                            // URL ending in ".mpd" without a query string goes on to the download
                            // sheet.
                            if (playableUrl.contains(".mpd?")) {
                                getCachedView<FloatingActionButton>(R.id.fab)?.setVisibility(View.GONE)
                                FacebookUtils.showNotice(
                                    this,
                                    NoticeType.DASH_STREAM
                                )
                                viewModel.dashStreamDetected.value = true
                            } else {
                                Log.e(
                                    "BrowserSheetTest",
                                    "Opening downloadDialogBottomSheet"
                                )
                                val videoInfo = VideoInfo().apply {
                                    dateWithTime = ""
                                    date = System.currentTimeMillis().toString()
                                    videoDescription = ""
                                    videoId = playableUrl
                                    extension = "mp4"
                                }
                                // The view-model state is set before the sheet is shown. setValue
                                // requires the main thread, and any exception it raises ends in
                                // the outer catch.
                                viewModel.browsingActive.value = false
                                viewModel.selectedVideoInfo = videoInfo
                                viewModel.downloadSheetShown.value = true
                                val sheet = DownloadBottomSheet.newInstance()
                                sheet.isCancelable = false
                                // A hard cast: a non-MainActivity context throws
                                // ClassCastException, which is caught below, and no sheet appears.
                                val activity = getCtx as MainActivity
                                sheet.show(
                                    activity.supportFragmentManager,
                                    "ActionBottomDialog"
                                )
                            }
                        }
                    } else {
                        // Page source is not usable yet, read it again from the WebView
                        Log.e("BrowserSheetTest", "Page XML is not valid")
                        // Clearing the flag before fetching again lets a later successful pass set
                        // it once more.
                        optionsSheetShown = false
                        fetchPageSource(origin, isNeedToStartFresh)
                    }
                } else {
                    // Without a network, only the loader is closed and no message is shown.
                    dismissLoadingDialog()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog's window exists by this point, so the animation style can be applied to it.
        dialog?.window?.attributes?.windowAnimations = R.style.BottomSheetAnimation
    }

    private var customButtonDisplayed = false
    var optionsSheetShown = false

    var playableUrl: String = ""
    var postLink: String = ""
    private var extraInfo: String = ""
    private var fetchPending: Boolean = true
    /**
     * Koin resolves these in the property initialisers, so Koin must already be started when the
     * fragment is constructed.
     */
    val preferences: TinyDB = get()
    private val downloadViewModel: AdManager = get()




    /**
     * evaluateJavascript hands the body's outerHTML to PageSourceCallback2 as a JSON-encoded
     * string on the main thread, together with origin and the fresh-start flag.
     */
    fun fetchPageSource(origin: String, isNeedToStartFresh: Boolean) {
        if (!javascriptEvaluated) {
            Log.e("BrowserSheetTest", "evaluateJavascript")
            getCachedView<WebView>(R.id.webView)?.evaluateJavascript(
                "(function(){return window.document.body.outerHTML})();",
                PageSourceCallback2(origin, this, isNeedToStartFresh),
            )
        }
    }

    /**
     * If inflation throws, null is returned. Fragment then skips onViewCreated, and getCachedView
     * returns null for every id.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        try {
            return inflater.inflate(R.layout.browsing_bottom_sheet_layout, container, false)
        } catch (e: Exception) {
            e.message?.contains("webview")
        }
        return null
    }

    /**
     * Clears prefetchedInfo and linkParsed first, so no earlier post's data is reused. With the
     * login preference set it loads url_dailymotion and hides the header. Otherwise it loads the
     * login_facebook page, shows the header and hides the loading overlay so the page stays
     * visible.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun webViewSetupLoggedIn() {
        Log.e("BrowserSheetTest", "webViewSetupLoggedIn")
        try {
            viewModel.prefetchedInfo = null
            viewModel.linkParsed = false
            val delayTime: Long = 500
            getCachedView<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true
            getCachedView<WebView>(R.id.webView)?.settings?.loadWithOverviewMode = true
            getCachedView<WebView>(R.id.webView)?.apply {
                settings?.setRenderPriority(WebSettings.RenderPriority.HIGH)
            }
            getCachedView<WebView>(R.id.webView)?.settings?.mediaPlaybackRequiresUserGesture = true
            getCachedView<WebView>(R.id.webView)?.settings?.domStorageEnabled = true
            getCachedView<WebView>(R.id.webView)?.settings?.setSaveFormData(true)
            getCachedView<WebView>(R.id.webView)?.settings?.useWideViewPort = true
            getCachedView<WebView>(R.id.webView)?.settings?.cacheMode =
                WebSettings.LOAD_CACHE_ELSE_NETWORK
            getCachedView<WebView>(R.id.webView)?.settings?.userAgentString = AppConstants.userAgent
            // Registers the same two bridge objects as initialSetup, so the page gets the same
            // callbacks on either path.
            getCachedView<WebView>(R.id.webView)?.addJavascriptInterface(this, "mJava")

            getCachedView<WebView>(R.id.webView)!!.addJavascriptInterface(
                FacebookViewInterface(getCachedView<WebView>(R.id.webView)!!, viewModel),
                "facebookDataGet"
            )
            if (preferences.getBoolean("IsLoggedInFromBottomSheet")) {
                getCachedView<WebView>(R.id.webView)?.post {
                    getCachedView<WebView>(R.id.webView)?.loadUrl(getString(R.string.url_dailymotion))
                }
                getCachedView<LinearLayout>(R.id.llHeader)?.visibility = View.GONE
            } else {
                getCachedView<WebView>(R.id.webView)?.post {
                    getCachedView<WebView>(R.id.webView)?.loadUrl(getString(R.string.login_facebook))
                }
                getCachedView<LinearLayout>(R.id.llHeader)?.visibility = View.VISIBLE
                getCachedView<ConstraintLayout>(R.id.loading)?.visibility = View.GONE
            }
            getCachedView<WebView>(R.id.webView)?.webChromeClient = ProgressChromeClient2(this, Ref.LongRef().apply { element = delayTime }, 1)
            getCachedView<WebView>(R.id.webView)?.webViewClient = FacebookWebViewClient(this, 1)
        } catch (ignored: Exception) {
        }
    }



    override fun onResume() {
        try {
            // Calls WebView.onResume through reflection. A missing WebView makes invoke throw on a
            // null receiver, and that exception is swallowed.
            val method = WebView::class.java.getMethod("onResume")
            method.invoke(getCachedView<WebView>(R.id.webView))
        } catch (ignored: Exception) {
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            // Mirrors onResume and pauses the WebView before the fragment pauses.
            val method = WebView::class.java.getMethod("onPause")
            method.invoke(getCachedView<WebView>(R.id.webView))
        } catch (ignored: Exception) {
        }
        super.onPause()
    }

    /**
     * Does nothing unless the fragment is visible. The flag is set before show, so
     * dismissLoadingDialog can close the dialog. The inline loading overlay is hidden so only the
     * dialog shows. A BadTokenException, thrown when the window token is gone, is only printed.
     */
    fun showInitialDialog() {
        try {
            Log.e("missionLoading", "showInitialDialog: called")
            if (isVisible) {
                loadingDialog?.let {
                    loadingDialogShowing = true
                    it.show()
                    getCachedView<ConstraintLayout>(R.id.loading)?.visibility = View.GONE
                }
            }
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** LoadPageCoroutine's loader, shown on the main thread before its request. */
    suspend fun showLoading() = withContext(Dispatchers.Main) { showInitialDialog() }

    fun dismissLoadingDialog() {
        try {
            // The flag is cleared before dismiss, so a second call finds it false and returns
            // without touching the dialog.
            if (loadingDialogShowing && loadingDialog != null && loadingDialog?.isShowing == true) {
                loadingDialogShowing = false
                loadingDialog?.dismiss()
            }
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    private var checkingUrlDialogShowing = false

    /**
     * Setup order is: register the layout listener, keep rootView so onDestroyView can remove that
     * listener, then initialSetup, observeViewModel and setupClickListeners. An exception in any
     * step skips the steps after it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            Log.e("CHECK_SCREEN", "BrowserBottomSheet")
            FacebookUtils.logDebug("ReelsSheet", "onViewCreateddddddd")
            val listener = BottomSheetLayoutListener(view, this, 1)
            layoutListener = listener
            view.viewTreeObserver.addOnGlobalLayoutListener(listener)
            rootView = view

            initialSetup()
            observeViewModel()
            setupClickListeners()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Builds a new dialog on every call and replaces the stored reference. The views are looked up
     * after show because AlertDialog installs its content view only while it is being shown.
     */
    fun showPrivateVideoDialog() {
        try {

            // Build and show the dialog
            val mInflater = LayoutInflater.from(activity)
            val mView =
                mInflater.inflate(R.layout.layout_dialog_private_vid_description, null, false)
            val mBuilder = AlertDialog.Builder(activity)
            mBuilder.setView(mView)
            mBuilder.setCancelable(true)
            privateVideoDialog = mBuilder.create()
            privateVideoDialog?.window?.setBackgroundDrawableResource(R.color.transparent)
            privateVideoDialog?.setCanceledOnTouchOutside(true)
            privateVideoDialog?.show()

            // Initialize views

            val ivCancel = privateVideoDialog?.findViewById<ImageView>(R.id.ivCancel)
            val rlExpand = privateVideoDialog?.findViewById<RelativeLayout>(R.id.rlExpand)
            val viewSeperator = privateVideoDialog?.findViewById<View>(R.id.viewSeprator)
            val llExpand = privateVideoDialog?.findViewById<LinearLayout>(R.id.llExpanded)
            val ll_login_fb = privateVideoDialog?.findViewById<RelativeLayout>(R.id.llLoginFb)
            val ivArrow = privateVideoDialog?.findViewById<ImageView>(R.id.ivArrow)

            ivCancel?.setOnClickListener {
                privateVideoDialog?.dismiss()
            }

            // Loads the login page in this sheet's own WebView and then closes the info dialog.
            ll_login_fb?.setOnClickListener {
                getCachedView<WebView>(R.id.webView)?.loadUrl(getString(R.string.login_facebook))
                privateVideoDialog?.dismiss()
            }

            // Toggles the expanded section and its separator. The arrow is rotated 180 degrees
            // while expanded and 0 while collapsed.
            rlExpand?.setOnClickListener {
                if (llExpand?.visibility == View.VISIBLE) {
                    llExpand.visibility = View.GONE
                    viewSeperator?.visibility = View.GONE
                    ivArrow?.rotation = 0f
                } else {
                    llExpand?.visibility = View.VISIBLE
                    viewSeperator?.visibility = View.VISIBLE
                    ivArrow?.rotation = 180f
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Looks a view up once and keeps it for later calls
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getCachedView(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById<View>(id) ?: return null
            viewCache[id] = view
        }
        return view as T?
    }

    /**
     * Bound to the main looper, so runnables posted from bridge threads run on the UI thread.
     * onDestroyView removes everything still queued.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())



}
