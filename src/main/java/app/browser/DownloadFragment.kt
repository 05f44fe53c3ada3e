/*
 * Bottom sheet that sets up a WebView for the selected reel's source URL, then builds a VideoInfo
 * from the page data and opens DownloadBottomSheet for it. onViewCreated drives setup in order:
 * setupWebView configures the WebView and posts its first delayed task, observeLiveData consumes
 * one-shot view-model flags, and setupViews wires the FAB, close and info controls.
 * setupOptionsSheet and proceedWithFab share pageUrl, documentUrl, pageSourceUrl and mediaUrl.
 * Each one normalizes pageUrl and reposts a delayed WebView task when the page check fails;
 * otherwise it resolves a media URL and publishes the VideoInfo through the activity-scoped
 * BrowserViewModel. A repeating parse timer runs alongside and is cancelled when the download
 * sheet opens, the view is destroyed or this sheet is dismissed.
 */
package app.browser

import ads.common.FacebookUtils
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.Timer

import org.jsoup.Jsoup

import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.view.activities.MainActivity
import app.ads.AdManager
import ads.callbacks.AdCallback
import app.brasatro.BrowserViewModel
import app.handlers.LiveDataObserver
import video.downloader.save.video.social.media.models.entities.VideoInfo
import ads.common.BottomSheetLayoutListener
import app.util.InterstitialAdHelper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class DownloadFragment : BottomSheetDialogFragment(), CoroutineScope, AdCallback {

    var pageUrl = ""
    var documentUrl = ""
    /**
     * Main-dispatcher scope that backs coroutineContext, so coroutines launched on this fragment
     * as a CoroutineScope run on the UI thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext


    val viewModel: BrowserViewModel by activityViewModel()


    val tinyDb: TinyDB = get()
    val adManager: AdManager = get()
    private var rootView: View? = null
    /**
     * Set true on entering setupOptionsSheet and back to false when the page check fails and a
     * retry is posted.
     */
    var isPageValid = false
    var pageSourceUrl = ""
    var mediaUrl = ""
    var isDialogueShowing = false
    var alertDialog: AlertDialog? = null
    var loadingDialog: Dialog? = null
    var checkingDialog: Dialog? = null
    var isPaused: Boolean = false
    /** Cleared with isPaused by ObserverCallback kind 3; nothing reads it. */
    var isProcessing = false
    var isFirstLoad = true
    /**
     * Gates the retry path in setupOptionsSheet and proceedWithFab; when false, a failed page
     * check just returns without reposting a task.
     */
    private var retryAllowed = true
    val mainHandler = Handler(Looper.getMainLooper())



    /**
     * Reassigned rather than reused in startTimerForParsing, because a java.util.Timer that has
     * been cancelled cannot schedule new tasks.
     */
    var parseTimer = Timer()

    fun setupWebView() {
        isCancelable = true

        viewModel.isDialogueShowing = true

        // Both dialogs use the same layout; only the checking dialog can be cancelled by the user.
        // Neither is created when the fragment has no context.
        context?.let {
            loadingDialog = Dialog(it)
            loadingDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            loadingDialog?.setCancelable(false)
            loadingDialog?.setContentView(R.layout.checking_url_dailog)
        }
        context?.let {
            checkingDialog = Dialog(it)
            checkingDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            checkingDialog?.setCancelable(true)
            checkingDialog?.setContentView(R.layout.checking_url_dailog)
        }

        tinyDb.getBoolean("IsLoggedInFromBottomSheet")
        val sourceUrl = viewModel.selectedReelofDailog?.sourceUrl
        // A source URL that trims to empty skips the whole WebView setup, leaving the header
        // visible and reelSheetShowing untouched.
        if (sourceUrl?.trim { it <= ' ' }?.isEmpty() != true) {
            Log.e("ReelsBottomSheetTest", "webViewSetupNotLoggedIn")
            findCachedView<LinearLayout>(R.id.llHeader)?.visibility = View.GONE
            val reelUrl: String = viewModel.selectedReelofDailog?.sourceUrl!!
            findCachedView<WebView>(R.id.reelsWebView)?.settings?.javaScriptEnabled = true
            findCachedView<WebView>(R.id.reelsWebView)?.settings?.loadWithOverviewMode = true
            findCachedView<WebView>(R.id.reelsWebView)?.settings
                ?.setRenderPriority(WebSettings.RenderPriority.HIGH)
            findCachedView<WebView>(R.id.reelsWebView)?.settings?.mediaPlaybackRequiresUserGesture =
                true
            findCachedView<WebView>(R.id.reelsWebView)?.settings?.domStorageEnabled = true
            findCachedView<WebView>(R.id.reelsWebView)?.settings?.useWideViewPort = true
            // Fixed mobile user agent sent with every request from this WebView.
            findCachedView<WebView>(R.id.reelsWebView)?.settings?.userAgentString =
                "Mozilla/5.0 (Linux; Android 6.0.1; SM-J500M Build/MMB29M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Mobile Safari/537.36 Instagram 37.0.0.21.97 Android (23/6.0.1; 640dpi; 1440x2560; samsung; en-US; SM-N910F; trlte; qcom; pt_PT; 98288242)"
            // Because the task is posted rather than run, it executes after this method returns,
            // so the chrome and web clients set below are already attached when it runs.
            findCachedView<WebView>(R.id.reelsWebView)?.post(DelayedWebViewTask(this, reelUrl, 1))
            findCachedView<WebView>(R.id.reelsWebView)?.webChromeClient = ProgressChromeClient(0, this)
            findCachedView<WebView>(R.id.reelsWebView)?.webViewClient = BrowserWebViewClient(0, this)

            val reelData = sourceUrl.toString()
            // The raw source URL goes to WebViewSetupAction only through runIfFragmentActive.
            FacebookUtils.runIfFragmentActive(this, WebViewSetupAction(reelData, this))
            viewModel.reelSheetShowing.value = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.SomeStyle)
    }

    /**
     * The window animation is set here, after the dialog and its window exist.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.BottomSheetAnimation
    }

    /**
     * Undoes the shared state set while the sheet was open: clears the link flag, the download
     * event, the loaded URL and the ad references, and lets interstitials show again.
     */
    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        tinyDb.putBoolean("LinkCopied",false)
        FacebookUtils.logTest("DownloadFragment onDismiss Reels")
        adManager.isBackPressed.value = true
        Log.e("ReelsSheet", "onDismiss")

        // Stops the repeating parse task so it cannot fire against a dismissed sheet.
        parseTimer.cancel()
        adManager.downloadEvent.value = null
        viewModel.currentlyLoadedUrl.value = null
        if (alertDialog != null && alertDialog!!.isShowing) {
            alertDialog!!.dismiss()
        }

        hideLoadingView(1)

        viewModel.bottomSheetAd = null
        viewModel.adView = null
        viewModel.isDialogueShowing = false
        adManager.canShowInter = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If inflation throws, null is returned, so the fragment gets no view and onViewCreated
        // does not run.
        return try {
            inflater.inflate(R.layout.reels_bottom_sheet_layout, parent, false)
        } catch (e: Exception) {
            if (e.message != null) {
                e.message?.let { it.contains("webview", false) }
            }
            null
        }
    }

    override fun onDestroyView() {
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(null)
        adManager.downloadEvent.value = null
        // The timer is cancelled from a main-thread coroutine, so the cancel runs after this
        // method has returned.
        MainScope().launch {
            parseTimer.cancel()
        }
        super.onDestroyView()
        // Cleared after the view is torn down so a recreated view hierarchy is never served
        // references from the old one.
        cachedViews.clear()
    }

    override fun onPause() {
        // WebView.onPause is called reflectively on both web views
        try {
            // A failure on the first WebView, including a missing view, skips the second; the
            // empty catch ensures super.onPause still runs.
            val method = WebView::class.java.getMethod("onPause")
            method.invoke(findCachedView<WebView>(R.id.reelsWebView))
            findCachedView<WebView>(R.id.webViewMaad)?.let { method.invoke(it) }
        } catch (e: Exception) {
        }
        super.onPause()
    }

    override fun onResume() {
        // WebView.onResume is called reflectively on both web views
        try {
            val method = WebView::class.java.getMethod("onResume")
            method.invoke(findCachedView<WebView>(R.id.reelsWebView))
            findCachedView<WebView>(R.id.webViewMaad)?.let { method.invoke(it) }
        } catch (e: Exception) {
        }
        super.onResume()
    }

    /**
     * The FAB and the interstitial-closed callback both lead to proceedWithFab, so the download
     * sheet opens either on a tap or after an ad closes.
     */
    fun setupViews() {
        findCachedView<FloatingActionButton>(R.id.fab)?.let {
            FacebookUtils.setSafeClickListener(it) { view -> proceedWithFab() }
        }

        findCachedView<ImageView>(R.id.imageView)?.setOnClickListener {
            dismiss()
        }

        findCachedView<RelativeLayout>(R.id.rlInfo)?.setOnClickListener {

            findCachedView<ConstraintLayout>(R.id.reel_overlay)?.visibility = View.VISIBLE
        }


        adManager.interstitialResult.observe(viewLifecycleOwner) { interstitialAd ->
            if (interstitialAd == null) {
                return@observe
            }
        }
        // Assigning this replaces any earlier handler, so the last fragment to run setupViews
        // receives the callback.
        InterstitialAdHelper.onInterstitialClosed = { _ -> proceedWithFab() }
    }

    /**
     * callFrom only tags the log line: 1 from onDismiss, 2 and 4 after a media URL is resolved, 3
     * and 5 when there is no network.
     */
    fun hideLoadingView(callFrom: Int) {

        try {
            Log.e("ReelsBottomSheetTest", "callFrom $callFrom")
            findCachedView<ConstraintLayout>(R.id.reel_loading)?.visibility = View.GONE


        } catch (ex: WindowManager.BadTokenException) {
            ex.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Order matters: rootView must be stored before setup, and the observers need
     * viewLifecycleOwner, which is valid from this point. An exception at any step skips the steps
     * after it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            FacebookUtils.logDebug("ReelsSheet", "onViewCreated")
            Log.e("CHECK_SCREEN", "Reels Bottom Sheet")
            view.viewTreeObserver.addOnGlobalLayoutListener(
                BottomSheetLayoutListener(view, this, 2)
            )
            this.rootView = view
            this.setupWebView()
            observeLiveData()
            setupViews()
        } catch (e8: Exception) {
            e8.printStackTrace()
        }
    }

    override fun onReady() {}



    /**
     * Insertion-ordered cache from view id to view, filled lazily by findCachedView and emptied in
     * onDestroyView.
     */
    private val cachedViews = LinkedHashMap<Int, View>()
    @Suppress("UNCHECKED_CAST")
    fun <T: View> findCachedView(viewId: Int): T? {
        // The return inside getOrPut leaves the function before anything is stored, so a missing
        // root view or unknown id yields null and is retried on the next call; a view of the wrong
        // type also yields null through the safe cast.
        return (cachedViews.getOrPut(viewId) { view?.findViewById<View>(viewId) ?: return null }) as? T
    }


    /**
     * With makeCall false, or with no view, this only logs. Otherwise dismiss is posted to the
     * view's queue instead of being called directly.
     */
    fun dismissParsing(makeCall: Boolean) {
        Log.e("DISMISS_SCREEN", "001")
        try {
            val v = view
            if (v != null) {
                v.post {
                    if (makeCall) {
                        dismiss()
                    }
                }
            }
        } catch (exception: Exception) {
            Log.e("CHECK_EXCEPTION", "dismissParsing fails - ${exception.message}")
        }
    }



    /**
     * The first two observers treat their LiveData as one-shot events: after seeing a non-null
     * value they reset it to null, and that null delivery returns early.
     */
    fun observeLiveData() {
        viewModel.openDownloadBottomSheet.observe(viewLifecycleOwner) { isOpen ->
            if (isOpen == null) {
                return@observe
            }
            viewModel.openDownloadBottomSheet.value = null
        }
        viewModel.parsingFinished.observe(viewLifecycleOwner) { isFinished ->
            if (isFinished == null) {
                return@observe
            }
            viewModel.parsingFinished.value = null
        }
        // Download events are handled by LiveDataObserver with kind 1, tied to the view lifecycle.
        adManager.downloadEvent.observe(
            viewLifecycleOwner, LiveDataObserver(
                this, 1
            )
        )
    }

    /**
     * Handles a parsed response. With no context it returns silently; with no network it hides the
     * loading view and returns; if the page check fails it schedules a retry with the response;
     * otherwise it resolves the media URL and hands off to proceedWithFab.
     */
    fun setupOptionsSheet(response: String) {
        try {
            val context = context ?: return
            if (!FacebookUtils.isNetworkAvailable(context)) {
                hideLoadingView(3)
                return
            }
            findCachedView<WebView>(R.id.reelsWebView)?.settings?.setSupportZoom(true)
            findCachedView<WebView>(R.id.reelsWebView)?.settings?.builtInZoomControls = true
            findCachedView<WebView>(R.id.reelsWebView)?.settings?.displayZoomControls = false

            Log.e("ReelsBottomSheetTest", "optionsSheetSetup")
            Log.e("ReelsBottomDialog", "run: startTimerForParsing optionsSheetSetup")
            this.isPageValid = true

            // Decodes the HTML entity before the check, so for example "v?a=1&amp;b=2" becomes
            // "v?a=1&b=2".
            pageUrl = pageUrl.replace("&amp;", "&")
            if (!FacebookUtils.isValidPageXml(pageUrl)) {
                Log.e("ReelsBottomSheetTest", "Page XML is not valid")
                Log.e("ReelsBottomDialog", "run: startTimerForParsing optionsSheetSetup retry")
                if (!this.retryAllowed) {
                    return
                }
                this.isPageValid = false
                // The retry is posted to the view's queue with kind 2; without a view nothing is
                // scheduled, and the method returns either way.
                val r: Runnable = DelayedWebViewTask(this, response, 2)
                try {
                    val v3 = view
                    if (v3 != null) {
                        v3.post(r)
                    }
                    return
                } catch (unused: Exception) {
                    return
                }
            }

            Log.e("ReelsBottomSheetTest", "Showing FAB")
            findCachedView<FloatingActionButton>(R.id.fab)?.visibility = View.VISIBLE
            viewModel.urlSelected = pageUrl
            pageSourceUrl = documentUrl
            this.mediaUrl = FacebookUtils.extractVideoUrl(pageUrl)

            hideLoadingView(2)
            // A media URL containing ".mpd?" is not offered for download: the FAB is hidden,
            // ClickAction kind 0 is posted and a snackbar flag is raised instead.
            if (mediaUrl.contains(".mpd?", false)) {

                findCachedView<FloatingActionButton>(R.id.fab)?.visibility = View.GONE
                view?.post(ClickAction(this, 0))
                viewModel.showSnackbarMessage.value = true
                return
            }
            Log.e("ReelsBottomSheetTest", "Opening downloadDialogBottomSheet")
            Log.e("ReelsBottomDialog", "run: startTimerForParsing downloadDialogBottomSheet")

            // The id is the current time in milliseconds, so two VideoInfo objects built within
            // the same millisecond share an id.
            val info = VideoInfo()
            info.title = ""
            info.id = "${System.currentTimeMillis()}"
            info.sourceUrl = pageSource
            info.url = this.mediaUrl
            info.extension = "mp4"
            viewModel.reelSheetShowing.value = false
            viewModel.selectedVideoInfo = info
            // The observer in observeLiveData resets this flag to null right after it is
            // delivered.
            viewModel.openDownloadBottomSheet.value = true
            proceedWithFab()
        } catch (e8: Exception) {
            e8.printStackTrace()
        }
    }

    /**
     * Shares its checks and retry path with setupOptionsSheet, but a retry here reposts with
     * pageSourceUrl rather than the parsed response.
     */
    fun proceedWithFab() {
        try {
            Log.e("ReelsBottomSheetTest", "proceedWithFab")
            val context = context ?: return
            if (!FacebookUtils.isNetworkAvailable(context)) {
                hideLoadingView(5)
                return
            }

            this.pageUrl = this.pageUrl.replace("&amp;", "&")
            if (!FacebookUtils.isValidPageXml(pageUrl)) {
                Log.e("ReelsBottomSheetTest", "Page XML is not valid")
                if (!this.retryAllowed) {
                    return
                }
                this.isPageValid = false
                val r: Runnable =
                    DelayedWebViewTask(
                        this,
                        pageSourceUrl,
                        2
                    )
                try {
                    val v3 = view
                    if (v3 != null) {
                        v3.post(r)
                    }
                    return
                } catch (unused: Exception) {
                    return
                }
            }
            viewModel.urlSelected = pageUrl
            pageSourceUrl = documentUrl
            mediaUrl = FacebookUtils.extractVideoUrl(pageUrl)
            // The media URL is resolved through a fallback chain: the URL extracted from pageUrl,
            // then the selected reel's url, then the last video src that Jsoup finds in pageUrl.
            // If all three are empty, mediaUrl stays "".
            if (mediaUrl == "" && viewModel.selectedReelofDailog != null) {
                if (viewModel.selectedReelofDailog!!.url != null) {
                    mediaUrl = viewModel.selectedReelofDailog!!.url!!
                }
            }
            if (mediaUrl == "") {
                mediaUrl =
                    parseVideoSource(pageUrl)
            }
            hideLoadingView(4)

            Log.e("ReelsBottomSheetTest", "Opening downloadDialogBottomSheet")
            val info = VideoInfo()
            info.title = ""
            info.id = "${System.currentTimeMillis()}"
            info.sourceUrl = pageSourceUrl
            info.url = mediaUrl
            info.extension = "mp4"
            // The download sheet cannot be dismissed by the user and is shown only when the
            // context is a MainActivity; otherwise the VideoInfo is still published but no sheet
            // opens.
            val dialogFragment : DownloadBottomSheet = DownloadBottomSheet.newInstance()
            viewModel.selectedVideoInfo = info
            viewModel.openDownloadBottomSheet.value = true
            dialogFragment.isCancelable = false
            val activity = context as? MainActivity
            if (activity != null) {
                val fragmentManager = activity.supportFragmentManager
                if (fragmentManager != null) {
                    // Stops the parse timeout before the download sheet takes over.
                    parseTimer.cancel()
                    isDialogueShowing = true
                    dialogFragment.show(fragmentManager, "ActionBottomDialog")
                    Log.e("ReelsBottomSheetTest", "downloadBottomSheet show")
                }
            }

            // The overlay is shown even when no download sheet was opened.
            findCachedView<ConstraintLayout>(R.id.reel_overlay)?.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("ReelsBottomSheetTest", "proceedWithFab fails - ${e.message}")
        }
    }







    companion object {
        /**
         * A single value shared by every instance of this fragment, not per sheet.
         */
        var pageSource: String = ""

        /**
         * Replaces the fragment's timer and schedules ParseTimeoutTask to run first after 30 s and
         * then every 30 s, until the timer is cancelled.
         */
        fun startTimerForParsing(downloadFragment: DownloadFragment) {
            try {
                Log.e("ReelsBottomDialog", "run: startTimerForParsing called fjs;jfs")
                // The old timer is cancelled first, so calling this again restarts the 30 s
                // countdown instead of adding a second schedule.
                downloadFragment.parseTimer.cancel()
                downloadFragment.parseTimer = Timer()
                val timerHandler = Handler(Looper.getMainLooper())
                val timerTask = ParseTimeoutTask(timerHandler,downloadFragment)
                downloadFragment.parseTimer.schedule(
                    timerTask,
                    30000L,
                    30000L
                )
            } catch (ex: Exception) {
                Log.e("ReelsBottomSheetTest", "startTimerForParsing fails - ${ex.message}")
            }
        }

        /**
         * Returns the src of the last video element in the markup, or "" if the input is empty or
         * has no video. For example, two video tags with src "a" and "b" give "b", and a video tag
         * without src gives "".
         */
        fun parseVideoSource(pageSource: String?): String {
            var videoSource = ""
            if (!pageSource?.isEmpty()!!) {
                val doc = Jsoup.parse(pageSource)
                val `as` = doc.select("video")
                for (element in `as`) {
                    videoSource = element.attr("src")

                    Log.e("ReelsSheet", videoSource.toString())
                }
            }
            return videoSource
        }
    }
}
