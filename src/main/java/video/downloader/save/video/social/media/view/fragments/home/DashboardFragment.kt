/*
 * Runs the app's main tabbed screen: onCreateView binds the layout by hand into a
 * DashboardBinding, and onViewCreated attaches a four-label ViewPager2 to the TabLayout and
 * registers LiveData observers on the activity-scoped view model and the Koin-injected AdManager.
 * Most work is passed to numbered DashboardTask, DashboardCallback, DashboardObserver and
 * DashboardAction objects, which are posted or observed here and call back into this fragment's
 * public methods. Back presses go through handleBackPressed, which may show a held exit
 * interstitial behind a short loading dialog, or else falls to the rating and exit dialogs. Opened
 * or shared files are turned into paths by getPathFromUri and getUriDetails, and processUri then
 * starts VideoPlayerActivity. Rating prompts are limited by TinyDB flags and a per-day date key.
 */
package video.downloader.save.video.social.media.view.fragments.home

import app.ads.AdManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import video.downloader.save.video.social.media.databinding.LayoutSnackBarBinding
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import app.adapters.DashboardPagerAdapter
import ads.nativebanner.NativeBannerViewModel as AdHelper

import callbacks.ResultCallback

import com.fast.billingclient.billing.BillingProcessorViewModel
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import app.ads.callbacks.DashboardActionRunner as AdCompleteCallback
import dashboard.BaseFragment
import dashboard.DashboardAction
import app.ads.callbacks.DashboardCallback
import app.ads.callbacks.DashboardClickListener2
import app.ads.callbacks.DashboardObserver
import app.ads.callbacks.DashboardTask
import app.ads.callbacks.DashboardUrlTask
import app.ads.callbacks.importFileCoroutine
import app.ads.callbacks.sharedPathCoroutine

import app.binding.MainLayoutBinding as DashboardBinding

import java.util.Calendar
import java.util.Objects

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import ads.callbacks.AdCallback


import app.download.work.ObserverWrapper

import org.json.JSONObject

import app.browser.BrowserBottomSheet
import app.handlers.MainActivityCallback as MainActivityTask
import app.browser.DownloadFragment as InstructionSheet


import ads.common.AppConstants
import ads.common.DialogClickListener
import ads.common.FacebookUtils
import android.view.ViewTreeObserver

import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.models.enums.AdPlacement
import video.downloader.save.video.social.media.utils.ads.AppOpenManager
import video.downloader.save.video.social.media.utils.ads.NativeBannerRemote
import video.downloader.save.video.social.media.utils.ads.RemoteAdDetails
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

import app.brasatro.BrowserViewModel as MainViewModel

import androidx.viewbinding.ViewBindings

/**
 * The fragment is its own AdCallback, so the ad layer reaches onReady through that interface, and
 * onReady starts the resolution search on a hosting MainActivity.
 */
class DashboardFragment : BaseFragment(0), AdCallback {

    /**
     * Set in onAttach.
     */
    var attachedContext: Context? = null
    /**
     * Built in onCreateView and set to null in onDestroyView and again in onDestroy. Later code
     * reaches it through safe calls, because posted tasks and observers can run when no view
     * exists.
     */
    var binding: DashboardBinding? = null
    /**
     * Created in onViewCreated. Its fragments list is cleared and the reference dropped when the
     * view is destroyed.
     */
    var pagerAdapter: DashboardPagerAdapter? = null
    /**
     * Filled lazily by getClipboardManager.
     */
    private var clipboardManager: ClipboardManager? = null
    /**
     * Taken from adHelper in onViewCreated.
     */
    var nativeBannerRemote: NativeBannerRemote? = null

    @get:JvmName("mainViewModelProperty")
    val mainViewModel: MainViewModel by activityViewModel()
    /**
     * Activity-scoped. The ad paths in this class run only when its g() returns false.
     */
    private val billingViewModel: BillingProcessorViewModel by activityViewModel()

    val logTag = "DashboardFragment"

    /**
     * Resolved from Koin when the fragment is constructed. It holds most of the LiveData streams
     * observed in onViewCreated and loads the interstitials.
     */
    val repository: AdManager = get()
    /**
     * Only onResume's 800 ms task is posted through this handler, so onPause's
     * removeCallbacksAndMessages cancels just that one. The other delays in this class use fresh
     * Handlers and survive a pause.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    @get:JvmName("adHelperProperty")
    val adHelper: AdHelper by viewModel()

    /**
     * The last non-null URL passed to handleSharedUrl after the first run. It is reset to empty
     * when that URL is empty or the literal "null".
     */
    var lastSharedUrl: String = ""
    var loadingDialog: Dialog? = null
    var alertDialog: AlertDialog? = null
    var interstitialDialog: Dialog? = null

    val isActive = true

    /**
     * Dismissed by hideBrowserBottomSheet, and removed from the child fragment manager when still
     * added.
     */
    var browserBottomSheet: BrowserBottomSheet? = null
    var isSheetShowing = false

    companion object {
        const val DEFAULT_POSITION: Int = 0

        /**
         * Does nothing when g() is true, or when interstitialDetails or its value is null. When
         * show is set, priorities 0, 1, 2 and 3 all call showAdInterstitial, and any other
         * priority shows nothing. A value of another type fails the cast and throws to the caller.
         */
        @JvmStatic
        fun showInterstitialIfEligible(fragment: DashboardFragment) {
            if (!fragment.getBillingProcessorViewModel().g()) {
                val interstitialDetails = fragment.mainViewModel.repository.interstitialDetails ?: return
                val details = interstitialDetails.value as RemoteAdDetails? ?: return
                if (details.show) {
                    when (details.priority) {
                        0, 1, 2 -> fragment.showAdInterstitial()
                        3 -> fragment.showAdInterstitial()
                    }
                }
            }
        }

        /**
         * Stops when g() is true, or once showExitDialog has set isExitCalled, so no exit ad loads
         * after the exit dialog has appeared. When the details exist and show is set, each of
         * priorities 0 to 3 loads the exit unit string through the exit loader below. Other
         * priorities load nothing, and a null value returns early.
         */
        @JvmStatic
        fun loadExitInterstitial(fragment: DashboardFragment) {
            val value: Boolean = AppConstants.isExitCalled
            FacebookUtils.logDebug(
                "DashBoardFragment loadExitInterstitial isExitCalled " + value + "  repository.getIsPurchased() " +
                        fragment.repository.tinyDB.getBoolean(AppConstants.IS_PURCHASED_KEY)
            )
            if (fragment.getBillingProcessorViewModel().g()) return
            if (AppConstants.isExitCalled) return

            val details = fragment.mainViewModel.repository.exitInterstitialDetails.value as RemoteAdDetails? ?: return

            if (details.show) {
                val delayInSeconds = details.loading_dialog_time
                FacebookUtils.logDebug("DashBoardFragment loadExitInterstitial isExitCalled1 ${details.priority}")
                when (details.priority) {
                    0 -> {
                        FacebookUtils.logDebug("priority = 0 DashBoardFragment")
                        fragment.adMobExtensionFunctionExit(fragment.getString(R.string.admob_Exit_Int))
                    }

                    1 -> {
                        FacebookUtils.logDebug("priority = 1 DashBoardFragment")
                        fragment.adMobExtensionFunctionExit(fragment.getString(R.string.admob_Exit_Int))
                    }

                    2 -> {
                        FacebookUtils.logDebug("priority = 2 DashBoardFragment")
                        fragment.adMobExtensionFunctionExit(fragment.getString(R.string.admob_Exit_Int))
                    }

                    3 -> {
                        FacebookUtils.logDebug("priority = 3 DashBoardFragment")
                        fragment.adMobExtensionFunctionExit(fragment.getString(R.string.admob_Exit_Int))
                    }
                }
            }
        }

        /**
         * If result already carries Name and Path, its Path is used as is. Otherwise the intent's
         * data URI is queried. A Path ending in "/" is taken under the external storage directory
         * with Name appended; any other Path is
         * replaced by Parent and Name joined with "/", e.g. Parent "Movies" and Name "a.mp4" give
         * "Movies/a.mp4". A null data URI or missing keys end silently.
         */
        @JvmStatic
        fun handleIntentResult(fragment: DashboardFragment, result: JSONObject, intent: Intent) {
            try {
                if (result.has("Name") && result.has("Path")) {
                    val path = result.getString("Path")
                    fragment.processUri(path)
                } else {
                    val data = intent.data!!
                    val details = fragment.getUriDetails(data)
                    // getUriDetails writes Name and Path on every run that does not throw, even as
                    // empty strings, so this test fails only when it threw.
                    if (details.has("Name") && details.has("Path")) {
                        val path = details.getString("Path")
                        val name = details.getString("Name")
                        val parent = details.getString("Parent")
                        var finalPath = path
                        // A Path such as "Download/" ends with "/", so with Name "v.mp4" it
                        // becomes the external storage directory plus "/Download/v.mp4". An empty
                        // Path does not end with "/", so it falls to the Parent/Name form.
                        if (path.endsWith("/")) finalPath = Environment.getExternalStorageDirectory().toString() + "/" + path + name else finalPath = "$parent/$name"
                        fragment.processUri(finalPath)
                    }
                }
            } catch (_: Exception) {
            }
        }

        /**
         * A blank s0 is replaced by the path resolved from the intent's data URI. getPathFromUri
         * returns null when it cannot resolve the URI, and toString() turns that null into "null",
         * which sends the intent to importFileCoroutine on the main dispatcher instead of
         * processUri. A caller passing "null" itself takes the same route. A null data URI and any
         * other exception end silently.
         */
        @JvmStatic
        fun handleDataUri(fragment: DashboardFragment, s0: String, intent: Intent) {
            try {
                var s = s0
                if (s.isBlank()) {
                    val data = intent.data!!
                    s = fragment.getPathFromUri(data).toString()
                }
                if (s == "null") {
                    CoroutineScope(Dispatchers.Main).launch { importFileCoroutine(this, fragment, intent) }
                } else {
                    fragment.processUri(s)
                }
            } catch (_: Exception) {
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.attachedContext = context
    }

    /**
     * The back callback is registered with this fragment as lifecycle owner. It is therefore
     * active only while the fragment is at least started and is removed when the fragment is
     * destroyed. Created enabled, it takes each back press the dispatcher hands it while active.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val a0 = object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = handleBackPressed()
        }
        try {
            // With no activity the safe call skips registration, and this fragment then handles no
            // back presses.
            activity?.onBackPressedDispatcher?.addCallback(this, a0)
        } catch (e: Exception) {
            Log.e("PauseReason", "${e.localizedMessage}")
        }
        Log.e("check_for_fragment", "onCreate")
    }

    /**
     * Each lookup throws NullPointerException naming the missing resource, so a layout without any
     * of these IDs fails here rather than later. The four snack-bar children are searched inside
     * the snackBar view, not from the root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.e("check_for_fragment", "onCreateView")
        val inflate = inflater.inflate(R.layout.dashboard_layout, container, false)

        val id = R.id.bako1
        val constraintLayout = ViewBindings.findChildViewById<View>(inflate, id) as ConstraintLayout?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id))

        val id2 = R.id.facebook_icon
        val lightBulb = ViewBindings.findChildViewById<View>(inflate, id2) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id2))

        val id3 = R.id.facebook_text
        val tvWindowTitle = ViewBindings.findChildViewById<View>(inflate, id3) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id3))

        val id4 = R.id.ivPremium
        val ivPremium = ViewBindings.findChildViewById<View>(inflate, id4) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id4))

        val id5 = R.id.line_view
        val vLine = ViewBindings.findChildViewById<View>(inflate, id5)
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id5))

        // The inflated root must be a RelativeLayout or this cast throws. The same instance is
        // passed as both the first and the seventh DashboardBinding argument.
        val rootLayout = inflate as RelativeLayout

        val id6 = R.id.snackBar
        val snackBar = ViewBindings.findChildViewById<View>(inflate, id6)
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id6))
        val id7 = R.id.btnNotif
        val btnNotif = ViewBindings.findChildViewById<View>(snackBar, id7) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + snackBar.resources.getResourceName(id7))

        val id8 = R.id.ivNotif
        val ivNotification1 = ViewBindings.findChildViewById<View>(snackBar, id8) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + snackBar.resources.getResourceName(id8))

        val id9 = R.id.tvNotifDesc
        val tvNotifDesc = ViewBindings.findChildViewById<View>(snackBar, id9) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + snackBar.resources.getResourceName(id9))

        val id10 = R.id.tvNotifTitle
        val tvNotifTitle = ViewBindings.findChildViewById<View>(snackBar, id10) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + snackBar.resources.getResourceName(id10))

        // snackBar must be a LinearLayout. Its four children become a nested LayoutSnackBarBinding
        // inside the dashboard binding.
        val layoutSnackBar = LayoutSnackBarBinding(
            snackBar as LinearLayout,
            btnNotif,
            ivNotification1,
            tvNotifDesc,
            tvNotifTitle
        )

        val id11 = R.id.tablayout
        val tabLayout = ViewBindings.findChildViewById<View>(inflate, id11) as TabLayout?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id11))

        val id12 = R.id.toolbar
        val toolbar = ViewBindings.findChildViewById<View>(inflate, id12) as Toolbar?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id12))

        val id13 = R.id.upper_bar
        val upperBarConstraintLayout = ViewBindings.findChildViewById<View>(inflate, id13) as ConstraintLayout?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id13))

        val id14 = R.id.upper_bar1
        val upperBarConstraintLayout1 = ViewBindings.findChildViewById<View>(inflate, id14) as AppBarLayout?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id14))

        val id15 = R.id.viewpager
        val pager = ViewBindings.findChildViewById<View>(inflate, id15) as ViewPager2?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id15))
        val id16 = R.id.webView_back_icon
        val webViewBackIcon = ViewBindings.findChildViewById<View>(inflate, id16) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id16))
        val id17 = R.id.webView_bottom_layout
        val webViewBottomLayout = ViewBindings.findChildViewById<View>(inflate, id17) as ConstraintLayout?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id17))
        val id18 = R.id.webView_home_icon
        val webViewHomeIcon = ViewBindings.findChildViewById<View>(inflate, id18) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id18))
        val id19 = R.id.webView_next_icon
        val webViewNextIcon = ViewBindings.findChildViewById<View>(inflate, id19) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id19))
        val id20 = R.id.webView_refresh_icon
        val webViewRefreshIcon = ViewBindings.findChildViewById<View>(inflate, id20) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id20))
        val id21 = R.id.webView_turnoff_icon
        val webViewTurnoffIcon = ViewBindings.findChildViewById<View>(inflate, id21) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id21))
        // The arguments are positional, so their order must match DashboardBinding's parameters.
        // Swapping two views of the same type, such as the ImageViews, compiles but binds the
        // wrong views.
        binding = DashboardBinding(
            rootLayout,
            constraintLayout,
            lightBulb,
            tvWindowTitle,
            ivPremium,
            vLine,
            rootLayout,
            layoutSnackBar,
            tabLayout,
            toolbar,
            upperBarConstraintLayout,
            upperBarConstraintLayout1,
            pager,
            webViewBackIcon,
            webViewBottomLayout,
            webViewHomeIcon,
            webViewNextIcon,
            webViewRefreshIcon,
            webViewTurnoffIcon
        )


        // binding is already assigned at this point, so onViewCreated can read it.
        return rootLayout
    }

    /**
     * Repeats the teardown from onDestroyView. When onDestroyView has already run, binding and
     * pagerAdapter are null and those steps do nothing, while jobHolder is cancelled again and the
     * interstitial callbacks are cleared again.
     */
    override fun onDestroy() {
        super.onDestroy()
        jobHolder.cancel(null)
        binding?.contentLayout?.removeAllViews()
        binding?.rootLayout?.removeAllViews()
        binding?.viewPager?.removeAllViews()
        binding = null
        pagerAdapter?.fragments?.clear()
        pagerAdapter = null

        // Both held interstitials lose their full-screen callback before the exit ad is dropped,
        // so neither keeps a callback after this point.
        AppConstants.exitInterstitialAd?.setFullScreenContentCallback(null)
        mainViewModel.repository.interstitialAd?.setFullScreenContentCallback(null)
        // AppConstants holds the exit ad across screens. Once it is null, handleBackPressed goes
        // straight to handleExitDialogs until another exit ad is loaded.
        AppConstants.exitInterstitialAd = null
        mainViewModel.adStatus.removeObservers(this)
        mainViewModel.navigationEvent.removeObservers(this)
        repository.downloadStarted.removeObservers(this)
        repository.floatingPlayerRestore.removeObservers(this)
        repository.downloadFinished.removeObservers(this)
        repository.sheetState.removeObservers(this)
        mainViewModel.snackBarEvent.removeObservers(this)
        mainViewModel.linkEvent.removeObservers(this)
        mainViewModel.bottomSheetEvent.removeObservers(this)
        repository.sharedLink.removeObservers(this)
        repository.downloadCompleteLiveData.removeObservers(this)
        mainViewModel.isSplashDone.removeObservers(this)
        mainViewModel.sharedUrl.removeObservers(this)
    }

    /**
     * The adapter is detached from the pager before its fragments list is cleared and the
     * reference dropped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        jobHolder.cancel(null)
        binding?.viewPager?.adapter = null
        binding?.viewPager?.removeAllViews()
        binding?.contentLayout?.removeAllViews()
        binding?.rootLayout?.removeAllViews()
        binding = null
        pagerAdapter?.fragments?.clear()
        pagerAdapter = null

        AppConstants.exitInterstitialAd?.setFullScreenContentCallback(null)
        mainViewModel.repository.interstitialAd?.setFullScreenContentCallback(null)
        AppConstants.exitInterstitialAd = null
        mainViewModel.adStatus.removeObservers(this)
        mainViewModel.navigationEvent.removeObservers(this)
        repository.downloadStarted.removeObservers(this)
        repository.floatingPlayerRestore.removeObservers(this)
        repository.downloadFinished.removeObservers(this)
        repository.sheetState.removeObservers(this)
        mainViewModel.snackBarEvent.removeObservers(this)
        mainViewModel.linkEvent.removeObservers(this)
        mainViewModel.bottomSheetEvent.removeObservers(this)
        repository.sharedLink.removeObservers(this)
        repository.downloadCompleteLiveData.removeObservers(this)
        mainViewModel.isSplashDone.removeObservers(this)
        mainViewModel.sharedUrl.removeObservers(this)

        // Cached views belong to the destroyed hierarchy, so they must go before a new view is
        // created. findViewCached returns cached entries without checking them.
        viewCache.clear()
    }

    /**
     * Only non-null lookups are stored, so a miss is looked up again on the next call.
     */
    val viewCache = mutableMapOf<Int, View?>() // local view cache

    /**
     * The cast to T is unchecked. A wrong T for an ID fails with ClassCastException where the
     * caller uses the result, not inside this method. Before a view exists, the method returns
     * null and caches nothing.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById(id)
            if (cached == null) return null
            viewCache[id] = cached
        }
        return cached as T?
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FacebookUtils.logDebug("DashboardFragment onViewCreated")
        // A video opened with the app before the dashboard was shown (MainActivity marks the
        // intent consumed once a dashboard has taken it) is played now.
        val launchIntent = activity?.intent
        if (launchIntent?.action == Intent.ACTION_VIEW && launchIntent.data != null && !launchIntent.getBooleanExtra("isConsumed", false)) {
            // The flag is set on the activity's own intent before the coroutine starts, so a later
            // onViewCreated on the same intent skips it. The coroutine belongs to the view's
            // lifecycle scope and is cancelled with the view.
            launchIntent.putExtra("isConsumed", true)
            viewLifecycleOwner.lifecycleScope.launch { sharedPathCoroutine(this, this@DashboardFragment, launchIntent) }
        }
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // Assigning systemUiVisibility replaces every other visibility flag with the light status
        // bar flag alone.
        activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        nativeBannerRemote = getAdHelper().getNativeBannerRemote()
        // The loading dialog shown for a moment before the exit interstitial (handleBackPressed).
        interstitialDialog = Dialog(requireContext()).apply { setContentView(R.layout.dialog_loading_ad); setCancelable(false) }
        // When g() is true, IS_PURCHASED_KEY is stored as true. The else branch only logs, so a
        // stored true is never reset here.
        if (billingViewModel.g()) {
            repository.putBoolean(AppConstants.IS_PURCHASED_KEY, true)
            FacebookUtils.logDebug("CheckIsBillbillingModel if Splash onCreate")
        } else {
            FacebookUtils.logDebug("CheckIsBillbillingModel else Splash onCreate")
        }
        // Read once when the view is created. A later change to isPremiumIconVisible does not
        // update the icon from here.
        if (mainViewModel.repository.isPremiumIconVisible) {
            binding?.ivPremium?.visibility = View.VISIBLE
        } else {
            binding?.ivPremium?.visibility = View.GONE
        }
        // Adding PagerAdapter
        val adapter = DashboardPagerAdapter(this)
        this.pagerAdapter = adapter
        binding?.viewPager?.adapter = adapter

        // The adapter is attached just above, so any tab switch this observer triggers once the
        // view starts finds the pages in place.
        repository.pendingTabSwitch.observe(viewLifecycleOwner, ObserverWrapper(8, DashboardAction(this, 10)))

        // Tab labels come from a four-entry array indexed by position. If the adapter reports more
        // than four pages, the lambda throws ArrayIndexOutOfBoundsException.
        TabLayoutMediator(
            binding?.tabLayout!!, binding?.viewPager!!,
        ) { tab, position ->
            tab.text = getString(arrayOf(R.string.tab_home, R.string.tab_downloads, R.string.tab_menu, R.string.tab_browser)[position])
        }.attach()

        binding?.viewPager?.offscreenPageLimit = -1 // ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT

        (binding?.pagerView as ViewPager2?)?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Position 1 carries the tab_downloads label, so selecting it hides the downloads
                // badge.
                if (position == 1) hideDownloadsBadge()
                // The web bar drives the browser tab (page 3) and shows only there.
                binding?.bottomBar?.visibility = if (position == 3) View.VISIBLE else View.GONE
            }
        })

        // Posted to the view's queue, so it runs after onViewCreated returns and the view is
        // attached.
        this.view?.post(DashboardTask(this, 0))

        // Observers tied to viewLifecycleOwner receive values only while the view is at least
        // started, and LiveData removes them when the view is destroyed. Each is wrapped in
        // ObserverWrapper with the values shown.
        mainViewModel.navigationEvent.observe(
            viewLifecycleOwner,
            ObserverWrapper(8, DashboardCallback(this, 17))
        )

        mainViewModel.premiumStatus.observe(
            viewLifecycleOwner,
            ObserverWrapper(8, DashboardCallback(this, 18))
        )

        repository.downloadStarted.observe(
            viewLifecycleOwner,
            ObserverWrapper(8, DashboardCallback(this, 20))
        )

        repository.floatingPlayerRestore.observe(
            viewLifecycleOwner,
            ObserverWrapper(8, DashboardCallback(this, 21))
        )
        repository.downloadFinished.observe(
            viewLifecycleOwner,
            ObserverWrapper(8, DashboardCallback(this, 22))
        )
        repository.sheetState.observe(
            viewLifecycleOwner,
            ObserverWrapper(8, DashboardCallback(this, 23))
        )
        mainViewModel.snackBarEvent.observe(
            viewLifecycleOwner,
            ObserverWrapper(8, DashboardCallback(this, 24))
        )
        mainViewModel.linkEvent.observe(
            viewLifecycleOwner,
            ObserverWrapper(8, DashboardCallback(this, 25))
        )
        mainViewModel.bottomSheetEvent.observe(
            viewLifecycleOwner,
            ObserverWrapper(8, DashboardCallback(this, 26))
        )
        repository.sharedLink.observe(
            viewLifecycleOwner,
            ObserverWrapper(8, DashboardCallback(this, 16))
        )
        // ---------- Observers ----------
        repository.downloadCompleteLiveData.observe(viewLifecycleOwner, DashboardObserver(this, 2))

        mainViewModel.isSplashDone.observe(viewLifecycleOwner, DashboardObserver(this, 3))
        mainViewModel.sharedUrl.observe(viewLifecycleOwner, DashboardObserver(this, 4))

        // ---------- UI Setup ----------
        setupWindowAndObservers()

        // A non-empty list of pending download IDs shows the badge on the downloads tab. A null or
        // empty list leaves the badge as it is.
        val fileDownloadIds: ArrayList<Long>? = tinyDb.getPendingDownloads(AppConstants.PENDING_DOWNLOADS_KEY)
        if (fileDownloadIds != null && fileDownloadIds.size > 0) {
            showDownloadsBadge()
        }
        // Check for copied link after UI is ready
        if (!AppConstants.skipCopiedLinkCheck) {
            Log.e("DEBUG_TAG", "checkCopiedLink onViewCreated")
            checkCopiedLink()
        }

        FacebookUtils.runIfAttached(this, DashboardAction(this, 4))
    }

    /**
     * Resolves a URI to a file path. Primary external-storage documents give the storage directory
     * plus the rest of the ID, so "primary:Movies/a.mp4" gives ".../Movies/a.mp4". Download
     * documents are queried again under public_downloads by numeric ID, and media documents look
     * up _id in the video, audio or image table. Other content URIs are queried for _data, except
     * the photos authority, which returns its last path segment. File URIs return their path.
     * Non-primary volumes, other document authorities, other schemes and any exception give null.
     */
    fun getPathFromUri(uri: Uri): String? {
        try {
            if (DocumentsContract.isDocumentUri(
                    requireActivity(),
                    uri
                )
            ) { // DocumentProvider
                if ("com.android.externalstorage.documents" == uri.authority) { // ExternalStorageProvider
                    val docId = DocumentsContract.getDocumentId(uri)
                    // A document ID without ":" makes split[1] throw, and the outer catch turns
                    // that into null.
                    val split = docId.split(":")
                    val type = split[0]
                    if ("primary".equals(type, true)
                    ) {
                        return Environment.getExternalStorageDirectory()
                            .toString() + "/" + split[1]
                    }
                } else if ("com.android.providers.downloads.documents" == uri.authority) { // DownloadsProvider
                    // A non-numeric download ID makes toLong() throw, which also ends in null.
                    val id = DocumentsContract.getDocumentId(uri)
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id.toLong()
                    )
                    val activity = requireActivity()
                    return resolveDataColumnPath(
                        activity,
                        contentUri,
                        null,
                        null
                    )
                } else if ("com.android.providers.media.documents" == uri.authority) { // MediaProvider
                    val split = DocumentsContract.getDocumentId(uri).split(":")
                    // An unknown media type leaves contentUri null. resolveDataColumnPath's uri!!
                    // then throws inside its own catch and returns null.
                    val contentUri: Uri?
                    when (split[0]) {
                        "video" -> contentUri =
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI

                        "audio" -> contentUri =
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

                        "image" -> contentUri =
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI

                        else -> contentUri = null
                    }
                    val selection = "_id=?"
                    val selectionArgs = arrayOf(split[1])
                    return resolveDataColumnPath(
                        requireActivity(),
                        contentUri,
                        selection,
                        selectionArgs
                    )
                }
            } else if ("content".equals(uri.scheme, true)
            ) { // MediaStore (and general)
                if ("com.google.android.apps.photos.content" == uri.authority) return uri.lastPathSegment

                return resolveDataColumnPath(
                    requireActivity(),
                    uri,
                    null,
                    null
                )
            } else if ("file".equals(uri.scheme, true)
            ) return uri.path
        } catch (e: Exception) {
        }

        return null
    }

    /**
     * Returns the _data column of the first row. The result is null when uri is null, when the
     * query returns null or no rows, when the column is missing, or when the query throws. The
     * finally block closes the cursor on both the return path and the throw path.
     */
    fun resolveDataColumnPath(
        context: Context,
        uri: Uri?,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        try {
            val column = "_data"
            val projection = arrayOf(column)
            var cursor: android.database.Cursor? = null

            try {
                cursor =
                    context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(columnIndex)
                }
            } finally {
                cursor?.close()
            }
        } catch (e: Exception) {
        }

        return null
    }

    /**
     * Fills and returns the one resultJson held by the fragment, so every call hands back the same
     * object. If the block throws, the Name, Path and Parent keys are removed from it before it is
     * returned. For content URIs the provider must expose _display_name, parent and
     * relative_path; a missing column or a null value in one of them throws inside runCatching.
     * Schemes other than content and file store three empty strings.
     */
    fun getUriDetails(uri: Uri): JSONObject {
        runCatching {
            var displayName = ""
            var filePath = ""
            var parent = ""

            when (uri.scheme) {
                "content" -> {
                    val projection = arrayOf(
                        "_display_name",
                        "parent",
                        "relative_path"
                    )
                    val resolver = activity?.contentResolver
                    // With no activity, resolver!! throws and the failure branch strips the keys.
                    val cursor = resolver!!.query(uri, projection, null, null, null)

                    try {
                        // A cursor with zero rows leaves all three values empty, so that case
                        // still writes empty Name, Path and Parent. moveToFirst succeeds here
                        // because count is non-zero.
                        if (cursor != null && cursor.count != 0) {
                            val displayNameIndex =
                                cursor.getColumnIndexOrThrow("_display_name")
                            val relativePathIndex =
                                cursor.getColumnIndexOrThrow("relative_path")
                            val parentIndex =
                                cursor.getColumnIndexOrThrow("parent")
                            cursor.moveToFirst()
                            displayName = cursor.getString(displayNameIndex)
                            filePath = cursor.getString(relativePathIndex)
                            parent = cursor.getString(parentIndex)
                        }
                    } finally {
                        cursor?.close()
                    }
                }

                "file" -> {
                    displayName = uri.lastPathSegment.toString()
                    filePath = uri.path!!
                }
            }

            resultJson.put("Name", displayName)
            resultJson.put("Path", filePath)
            resultJson.put("Parent", parent)
        }.onFailure {
            resultJson.remove("Name")
            resultJson.remove("Path")
            resultJson.remove("Parent")
        }
        return resultJson
    }

    fun getMainViewModel(): MainViewModel = mainViewModel

    fun getAdHelper(): AdHelper = adHelper

    /**
     * Null once the view is gone.
     */
    fun getCurrentPageIndex(): Int? {
        return binding?.viewPager?.currentItem
    }

    /**
     * Waits for the next global layout of contentLayout, then removes the listener so it fires
     * only once, and reads the first clip item as text. The callback is called only when that text
     * is non-null. requestLayout asks for a layout pass, so the listener fires even when nothing
     * else changes. Without a binding no listener is added, and the callback never runs.
     */
    fun setupLayoutListener(callback: ResultCallback) {
        try {
            val layout = binding?.contentLayout
            if (layout != null) {
                layout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val text = getClipboardManager()?.primaryClip?.getItemAt(0)?.coerceToText(context)
                        if (text != null) callback(text.toString())
                    }
                })
            }
            binding?.contentLayout?.requestLayout()
        } catch (e: Exception) {
            Log.e("ClipboardError", "Unexpected Exception: ${e.message}")
            e.printStackTrace()
        }
    }


    fun getBillingProcessorViewModel(): BillingProcessorViewModel {
        return billingViewModel
    }

    /**
     * isExitCalled is set from a lifecycleScope coroutine, whose main dispatcher runs it at once
     * when already on the main thread. From then on loadExitInterstitial loads nothing. Both
     * buttons dispatch through DialogClickListener with the same DashboardCallback and the codes 2
     * and 3. Any exception, such as no attached context, ends the method silently.
     */
    fun showExitDialog() {
        FacebookUtils.logDebug("onBackPressedCallback MainActivity1 exitDialog 1 $context")
        if (context != null) FacebookUtils.logDebug("onBackPressedCallback MainActivity1 context  not null $context")
        lifecycleScope.launch { AppConstants.isExitCalled = true }
        val scenarioLauncher = DashboardCallback(this, 11)
        try {
            // requireContext throws when the fragment is detached, so this line stops the method
            // before any dialog is built.
            Objects.toString(requireContext())
            val inflater = LayoutInflater.from(requireContext())
            val exitDialog = inflater.inflate(R.layout.exit_app_dialog_layout, null, false)

            val builder = AlertDialog.Builder(requireContext())
            builder.setView(exitDialog)
            builder.setCancelable(true)
            val dialog = builder.create()
            dialog?.window
                ?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog?.window
                ?.setBackgroundDrawableResource(R.color.transparent)
            dialog?.setCanceledOnTouchOutside(true)
            // The buttons are looked up only after show(), when the dialog's content view,
            // including the custom layout, is in place.
            if (dialog != null && !dialog.isShowing) dialog.show()
            val yesBtn = dialog?.findViewById<TextView?>(R.id.exit_btn)
            yesBtn?.text = getString(R.string.exit)
            dialog?.findViewById<TextView?>(R.id.exit_btn)?.setOnClickListener(
                DialogClickListener(scenarioLauncher, dialog, 2)
            )

            val noBtn = dialog?.findViewById<TextView?>(R.id.exit_cancel_btn)
            noBtn?.setOnClickListener(
                DialogClickListener(scenarioLauncher, dialog, 3)
            )
        } catch (e: Exception) {
        }
    }

    // Offers the rating flow on exit while no rating was shown yet, otherwise continues to the exit flow
    fun handleExitDialogs() {
        // The rating branch is taken only while rating is not done, canShowRating allows it and
        // none of the three per-scenario flags is set. When EXIT_RATING_KEY is already true it
        // falls through to the exit dialog task.
        if (!mainViewModel.repository.tinyDB.getBoolean(AppConstants.RATING_DONE_KEY) && mainViewModel.canShowRating()
            && !repository.tinyDB.getBoolean("isSplashRatingShown")
            && !repository.tinyDB.getBoolean("isDownloadRatingShown")
            && !repository.tinyDB.getBoolean("isVideoBPRatingShown")
        ) {
            // If the activity is finishing, neither task 9 nor task 10 is posted, because the
            // method returns either way.
            if (!mainViewModel.repository.tinyDB.getBoolean(AppConstants.EXIT_RATING_KEY)) {
                if (!activity?.isFinishing!!) {
                    view?.post(DashboardTask(this, 9))
                }
                return
            }
        }
        view?.post(DashboardTask(this, 10))
    }

    /**
     * The held exit interstitial is shown only when g() is false, an activity exists, an exit ad
     * is loaded and the loading dialog exists. The dialog shows for 500 ms, then it is dismissed
     * and the ad is shown on the activity captured at the press. If any of these is missing, the
     * method goes straight to handleExitDialogs. The delay uses a fresh Handler, so onPause does
     * not cancel it.
     */
    fun handleBackPressed() {
        if (!billingViewModel.g()) {
            Log.e("onBackPressedCallback", "repository.getIsPurchased() == false")
            val currentActivity = activity
            if (currentActivity != null) {
                val exitAd = AppConstants.exitInterstitialAd
                if (exitAd != null) {
                    Log.e("onBackPressedCallback", "interstitialadMobAdExit 1")
                    AppOpenManager.isAppOpenAdShowing = true
                    val dialog = interstitialDialog
                    if (dialog != null) {
                        Log.e("onBackPressedCallback", "interstitialadMobAdExit 2")
                        dialog.show()
                        Handler(Looper.getMainLooper()).postDelayed({ dialog.dismiss(); exitAd.show(currentActivity) }, 500)
                    } else {
                        handleExitDialogs()
                    }
                } else {
                    handleExitDialogs()
                }
            } else {
                handleExitDialogs()
            }
        } else {
            Log.e("onBackPressedCallback", "handleExitDialogs")
            handleExitDialogs()
        }
    }

    /**
     * Sets the Exit_Int placement flag in TinyDB before asking the AdManager to load the unit.
     * AdCompleteCallback and DashboardCallback are passed as hooks. Exceptions thrown
     * synchronously by the load call are logged and go no further.
     */
    fun adMobExtensionFunctionExit(adUnit: String) {
        try {
            FacebookUtils.setAdPlacementFlag(tinyDb, AdPlacement.Exit_Int, true)
            FacebookUtils.logDebug("adMobExtensionFunctionExit DashBoardFragment")
            repository.loadInterstitial(
                adUnit,
                AdCompleteCallback(this, 1),
                DashboardCallback(this, 2),
                AdPlacement.Exit_Int
            )
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in adMobExtensionFunctionExit: ${e.message}")
        }
    }

    /**
     * Runs only while binding exists. The seven views share DashboardClickListener2 with the codes
     * 0 to 6. facebookIcon is called directly, and the other six through safe calls.
     */
    fun setupClickListeners() {
        binding?.let { b ->
            b.ivPremium?.setOnClickListener(DashboardClickListener2(this, 1))
            b.facebookIcon.setOnClickListener(DashboardClickListener2(this, 0))
            b.webViewBackIcon?.setOnClickListener(DashboardClickListener2(this, 2))
            b.webViewNextIcon?.setOnClickListener(DashboardClickListener2(this, 3))
            b.webViewRefreshIcon?.setOnClickListener(DashboardClickListener2(this, 4))
            b.webViewHomeIcon?.setOnClickListener(DashboardClickListener2(this, 5))
            b.webViewTurnoffIcon?.setOnClickListener(DashboardClickListener2(this, 6))
        }
    }

    /**
     * This work runs before super.onResume. The ratingFailure observer is removed and added again
     * on each resume, so repeated resumes do not stack DashboardObserver instances for this view.
     * viewLifecycleOwner throws when no view exists, and the catch then skips the remaining steps.
     */
    override fun onResume() {
        FacebookUtils.logDebug("onBackPressedCallback onResume actvity ${activity}")
        Log.e("DEBUG_TAG", "onResume called ")

        try {
            FacebookUtils.runIfAttached(this, DashboardAction(this, 3))
            mainHandler.postDelayed(DashboardTask(this, 1), 800)

            repository.ratingFailure.removeObservers(viewLifecycleOwner)
            repository.ratingFailure.observe(viewLifecycleOwner, DashboardObserver(this, 0))
        } catch (e: Exception) {
        }
        super.onResume()
    }

    /**
     * Only callbacks posted through mainHandler are removed. Delays posted with fresh Handlers
     * elsewhere still run after the pause.
     */
    override fun onPause() {
        mainHandler.removeCallbacksAndMessages(null)
        if (AppConstants.skipCopiedLinkCheck) AppConstants.skipCopiedLinkCheck = false
        FacebookUtils.logDebug("DashBoardFragment: onPause()")
        super.onPause()
    }

    /**
     * Swaps FLAG_FULLSCREEN for FLAG_FORCE_NOT_FULLSCREEN, then posts tasks 5 (only on the first
     * run with the premium icon visible), 11 and 6. Posts to the same view run in the order they
     * were posted. Any exception skips the remaining steps silently, including the click listeners
     * and the dashboardResult observer.
     */
    fun setupWindowAndObservers() {
        try {
            activity?.let { activity ->
                activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                activity.window?.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }

            if (!mainViewModel.isNotFirstRun() && mainViewModel.repository.isPremiumIconVisible) {
                view?.post(DashboardTask(this, 5))
            }
            view?.post(DashboardTask(this, 11))

            view?.post(DashboardTask(this, 6))

            setupClickListeners()
            repository.dashboardResult.observe(viewLifecycleOwner, DashboardObserver(this, 1))
        } catch (e: Exception) {
        }
    }

    fun showDialog(url: String) {
        FacebookUtils.log("TimeoutTest", "showDialog: $url")
        // With no view, nothing is posted and the URL is dropped.
        view?.post(DashboardUrlTask(this, url, 1))

    }


    /**
     * A single object filled by getUriDetails. A later call overwrites the values an earlier
     * caller may still be reading.
     */
    val resultJson = JSONObject()
    /**
     * Resolved from Koin when the fragment is constructed. It is used for the placement flag, the
     * pending downloads, the link flags and the last processed URI.
     */
    val tinyDb: TinyDB = get()
    val jobHolder = Job()

    /**
     * Does nothing on the first run. Otherwise it posts task 2 after 300 ms on a fresh main-thread
     * Handler, which onPause's cleanup does not cancel.
     */
    fun checkCopiedLink() {
        try {
            Log.e("DEBUG_TAG", "checkCopiedLink called")
            if (mainViewModel.isNotFirstRun()) {
                val dashboardTask = DashboardTask(this, 2)
                Handler(Looper.getMainLooper()).postDelayed(dashboardTask, 300)
            }

        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in checkCopiedLink: ${e.message}")
        }
    }

    /**
     * Null URLs and anything on the first run are ignored. The URL is stored in lastSharedUrl
     * before the open-dialog check, so a link that arrives while a link dialog is open is recorded
     * but not shown. A supported URL that is neither empty nor "null" sets LinkCopied and posts
     * DashboardUrlTask with code 0. An unsupported one changes only lastSharedUrl.
     */
    fun handleSharedUrl(sharedUrl: String?) {
        try {
            if (mainViewModel.isNotFirstRun() && sharedUrl != null) {
                lastSharedUrl = sharedUrl

                if (repository.isLinkDialogOpen)
                {
                    return
                }
                if (sharedUrl.isNotEmpty() && sharedUrl != "" && sharedUrl != "null") {
                    Log.e("Dashboard_AutoLinkFound", "link :: $sharedUrl")
                    if (FacebookUtils.isSupportedUrl(sharedUrl)) {
                        tinyDb.putBoolean("LinkCopied", true)
                        view?.post(DashboardUrlTask(this, sharedUrl, 0))
                    }
                } else {
                    lastSharedUrl = ""
                }
            }
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in handleSharedUrl: ${e.message}")
        }
    }


    /**
     * Caches the clipboard service after the first successful lookup. With no context the result
     * is null and is not cached, so a later call with a context tries again.
     */
    fun getClipboardManager(): ClipboardManager? {
        return try {
            var _clipboardManager = clipboardManager
            if (_clipboardManager == null) {
                _clipboardManager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                clipboardManager = _clipboardManager
            }
            _clipboardManager
        } catch (e: Exception) {
            Log.e("ClipboardError", "Exception initializing clipboard: ${e.message}")
            null
        }
    }

    /**
     * Returns without a dialog when rating is done, on the first run, or when any of the three
     * per-scenario flags is set. Each path below sets a flag before asking for a dialog, so this
     * method asks for one at most once. Scenarios 0 and 2 go through the once-per-day check, and 1
     * goes through showRatingDialogByLaunch. Other values do nothing.
     */
    fun showRatingByScenario(scenarioLauncher: Int) {
        Log.e("RatingScenarioCheck", "showRatingByScenario $scenarioLauncher")
        try {
            if (mainViewModel.repository.tinyDB.getBoolean(AppConstants.RATING_DONE_KEY) || !mainViewModel.isNotFirstRun()) {
                Log.e("RatingScenarioCheck", "Rating already done OR Initial RUN; so returning")
                return

            }
            if (repository.tinyDB.getBoolean("isSplashRatingShown") || repository.tinyDB.getBoolean("isDownloadRatingShown") || repository.tinyDB.getBoolean("isVideoBPRatingShown")) {
                Log.e("RatingScenarioCheck", "One Rating already shown so returning")
                return
            } else {
                Log.e("RatingScenarioCheck", "No Rating already shown so proceeding")
                when (scenarioLauncher) {
                    0 -> showRatingDialogByDay(0)

                    1 -> showRatingDialogByLaunch()

                    2 -> showRatingDialogByDay(2)
                }
            }

        } catch (e: Exception) {
        }
    }

    /**
     * The date key is day-month-year without zero padding. Calendar months start at 0, so
     * DAY_OF_MONTH 5 with MONTH 0 gives "5-1-" followed by the year. A second call on the same day
     * finds the same string and returns. A detached fragment makes activity?.isFinishing!! throw,
     * the catch swallows it, and nothing is recorded.
     */
    fun showRatingDialogByDay(scenarioLauncher: Int) {
        try {
            val currentTimeMillis = System.currentTimeMillis()
            val calendar = Calendar.getInstance().apply {
                timeInMillis = currentTimeMillis
            }

            val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
            val currentMonth = calendar.get(Calendar.MONTH) + 1 // Months are 0-indexed
            val currentYear = calendar.get(Calendar.YEAR)

            val currentDate = "$currentDay-${currentMonth}-$currentYear"

            val lastDate = mainViewModel.repository.tinyDB.getString("last_date_of_rating_shown")

            if (lastDate == currentDate) {
                Log.e("RatingScenarioCheck", "Rating already displayed today")
                return
            }
            if (activity?.isFinishing!! || !mainViewModel.canShowRating()) return

            Log.e("RatingScenarioCheck", "Displaying rating dialog by day")

            // The scenario flag and the date are written before the dialog is requested, so the
            // day counts even if showRatingDialog shows nothing. Scenario values other than 0 and
            // 2 set no flag but still record the date.
            when (scenarioLauncher) {
                0 -> repository.tinyDB.putBoolean("isSplashRatingShown", true)
                2 -> repository.tinyDB.putBoolean("isVideoBPRatingShown", true)
            }
            mainViewModel.repository.tinyDB.putString(
                "last_date_of_rating_shown",
                currentDate
            )
            activity?.let { currentActivity ->
                FacebookUtils.showRatingDialog(currentActivity, DashboardCallback(this, 9))
            }
            mainViewModel.onRatingShown()
        } catch (e: Exception) {
        }
    }

    /**
     * Has no per-day check. isDownloadRatingShown is set before the dialog is requested, and
     * onRatingShown is reported afterwards. A detached fragment throws at isFinishing!!, and the
     * exception is swallowed.
     */
    fun showRatingDialogByLaunch() {
        try {
            if (!activity?.isFinishing!! && mainViewModel.canShowRating()) {
                repository.tinyDB.putBoolean("isDownloadRatingShown", true)
                Log.e("RatingScenarioCheck", "Displaying rating dialog by launch")
                activity?.let { currentActivity ->
                    FacebookUtils.showRatingDialog(currentActivity, DashboardCallback(this, 10))
                }

                mainViewModel.onRatingShown()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Hands DashboardCallback with code 1 to runIfAttached. An exception thrown during that call
     * is logged and goes no further.
     */
    fun showAdInterstitial() {
        try {
            FacebookUtils.runIfAttached(this, DashboardCallback(this, 1))
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in adMobExtensionFunction: ${e.message}")
        }

    }

    /**
     * Sets resolutionSearchStarted to true. That assignment is a LiveData setValue, so it must run
     * on the main thread. Only a MainActivity host gets MainActivityTask code 8 through
     * runOnActivity, and any other host gets just the flag.
     */
    override fun onReady() {
        try {
            Log.e("BrowserSheetTest", "startResolutionSearchProcess from Dashboard")
            val isLoggedInFromBottomSheet =
                tinyDb.getBoolean("IsLoggedInFromBottomSheet")

            mainViewModel.resolutionSearchStarted.value = true
            val a = activity
            val mainActivity = if (a is MainActivity) a else null

            mainActivity?.let { ma ->
                FacebookUtils.runOnActivity(
                    ma, MainActivityTask(ma, 8)
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The sheets are removed first. Task 13 runs 300 ms later on a fresh Handler, outside
     * mainHandler's cleanup.
     */
    fun goToDownloadList() {
        try {
            hideBrowserBottomSheet()
            Handler(Looper.getMainLooper()).postDelayed(DashboardTask(this, 13), 300)
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in goToDownloadListFragment: ${e.message}")
        }
    }

    /**
     * With an activity, this sets floatingPlayerRestore true and schedules task 14 for 1500 ms
     * later, then starts VideoPlayerActivity with both origin extras false. Without an activity,
     * only the sheets are hidden.
     */
    fun openVideoPlayer() {
        try {
            hideBrowserBottomSheet()
            if (activity != null) {
                repository.floatingPlayerRestore.value = true
                Handler(Looper.getMainLooper()).postDelayed(DashboardTask(this, 14), 1500)


                val intent = Intent(activity, VideoPlayerActivity::class.java)
                intent.putExtra("IsFromNotification", false)
                intent.putExtra("isFromAllVideosTab", false)
                startActivity(intent)
            }
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in openVideoPlayer: ${e.message}")
        }
    }

    /**
     * The URI is recorded under lastProcessedURIWithIntent even when no activity is attached. The
     * player launch and the delayed task 3 run only when there is one. The URI travels to
     * VideoPlayerActivity under "URI", with both origin flags false. Exceptions are not caught
     * here and reach the caller.
     */
    fun processUri(uri: String) {
        tinyDb.putString("lastProcessedURIWithIntent", uri)

        hideBrowserBottomSheet()
        if (activity != null) {
            repository.floatingPlayerRestore.value = true

            val bundle = Bundle()
            bundle.putBoolean("IsFromNotification", false)
            bundle.putBoolean("isFromAllVideosTab", false)
            bundle.putString("URI", uri)

            Handler(Looper.getMainLooper()).postDelayed(
                DashboardTask(this, 3),
                1500
            )
            startActivity(Intent(activity, VideoPlayerActivity::class.java).putExtras(bundle))

        }
    }

    /**
     * Index 1 is the downloads tab. orCreateBadge creates a badge when none exists, so hiding can
     * leave an invisible badge attached. Nothing happens when binding or the tab is missing.
     */
    fun hideDownloadsBadge() {
        binding?.tabLayout?.let { tabLayout ->
            val tabIndex = 1
            val nbCompletedDownloader = tabLayout.getTabAt(tabIndex)
            nbCompletedDownloader?.let { tab ->
                val badge: BadgeDrawable? = tab.orCreateBadge
                if (badge != null) {
                    badge.setVisible(false)
                }
            }
        }
    }

    /**
     * No number is set on the badge, so it appears as a plain dot. Nothing happens when binding or
     * the tab is missing.
     */
    fun showDownloadsBadge() {
        binding?.tabLayout?.let { tabLayout ->
            val tabIndex = 1
            val nbCompletedDownloader = tabLayout.getTabAt(tabIndex)
            nbCompletedDownloader?.let { tab ->
                val badge: BadgeDrawable? = tab.orCreateBadge
                if (badge != null) {
                    badge.setVisible(true)
                }
            }
        }
    }

    /**
     * Posted to the view, so with no view the sheet is never requested. isClickedForResolutions is
     * passed on unchanged through ActivityCallback code 2.
     */
    fun showBrowserBottomSheet(isClickedForResolutions: Boolean = false) {
        try {
            Log.e("showInstructionDialog", "showBrowserBottomSheet called")
            FacebookUtils.logDebug("showBrowserBottomSheet isClickedForResolutions $isClickedForResolutions")

            view?.post {
                FacebookUtils.runIfFragmentActive(this, app.browser.ActivityCallback(2, this, isClickedForResolutions))
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Writes BottomSheetStatus false first. Pending child transactions are then flushed so that
     * recently added sheets appear in the list. After that, every InstructionSheet and
     * BrowserBottomSheet child is dismissed and removed, and finally the held browserBottomSheet
     * if it is still added. commitNow throws once the state is saved, and the catch then silently
     * skips the remaining steps.
     */
    fun hideBrowserBottomSheet() {
        try {
            Log.e("DownloadFragment", "hideBrowserBottomSheet")
            tinyDb.putBoolean("BottomSheetStatus", false)
            childFragmentManager.executePendingTransactions()
            for (fragment in childFragmentManager.fragments) {
                if (fragment is InstructionSheet) {
                    fragment.dismiss()
                    childFragmentManager.beginTransaction().remove(fragment).commitNow()
                }
                if (fragment is BrowserBottomSheet) {
                    fragment.dismiss()
                    childFragmentManager.beginTransaction().remove(fragment).commitNow()
                }
            }

            browserBottomSheet?.let { sheet ->
                sheet.dismiss()
                if (sheet.isAdded) {
                    childFragmentManager.beginTransaction().apply {
                        remove(sheet)
                        commitNow()
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /** A download was handed to the service from a sheet: the downloads tab with its badge. */
    fun onDownloadStarted() {
        goToDownloadList()
        showDownloadsBadge()
    }

    /** navigationEvent: the download was asked for again; the download interstitial is loaded. */
    fun onDownloadClicked() = showAdInterstitial()

    /** sheetState: the sheet asked to download now; the downloads tab opens. */
    fun onDownloadNowRequested() = goToDownloadList()

    /** Nothing pending while the downloads tab shows: its badge goes. */
    fun changeCheckingBtnState() = hideDownloadsBadge()

    /** Copies a file shared with the app into its internal storage under the file's own name. */
    fun saveSharedFileIntoInternalStorage(path: String) {
        val source = java.io.File(path)
        // copyTo with overwrite true replaces a file of the same name in filesDir. A missing
        // source throws NoSuchFileException to the caller, and requireContext throws when the
        // fragment is detached.
        source.copyTo(java.io.File(requireContext().filesDir, source.name), true)
    }
}
