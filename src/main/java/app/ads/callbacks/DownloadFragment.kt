/*
 * Runs a screen with a link field, paste and download controls, and one native ad slot.
 * onCreateView finds the required child views and packs them into a NativeAdBinding, throwing if
 * any is missing. onViewCreated parses remote config into nativeBannerRemote, then wires LiveData
 * observers that call updateNativeBanner and updatePasteLayoutVisibility. updateNativeBanner picks
 * a display path by strategy, or hides the ads when billingViewModel.isAvailable() is true.
 * onResume and onPause restart or pause the presenter's countdown; both teardown methods release
 * the views and the shared AppConstants.nativeAd and null binding, so the shown handlers check
 * binding for null.
 */
package app.ads.callbacks

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import kotlinx.coroutines.Job
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings

import com.facebook.shimmer.ShimmerFrameLayout
import com.fast.billingclient.billing.BillingProcessorViewModel
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.models.enums.AdPlacement
import video.downloader.save.video.social.media.utils.SharedPreferencesManager
import video.downloader.save.video.social.media.utils.ads.NativeBannerRemote

import ads.callbacks.AdListener2
import ads.callbacks.AdCallback
import ads.common.AppConstants
import ads.common.DialogActionLambda as ExperimentConfig
import ads.common.FacebookUtils
import ads.common.DebouncedClickListener
import ads.loader.NativeAdHolder
import ads.loader.RemoteConfigInit
import ads.nativebanner.NativeBannerViewModel
import app.actions.DownloadClickAction
import app.ads.AdManager
import app.binding.NativeAdBinding
import app.handlers.LiveDataObserver
import app.brasatro.BrowserViewModel
import app.util.DispatchClickListener


/**
 * Passed as `this` to NativeAdHolder in updateNativeBanner; onAdLoaded and onNoAdAvailable are
 * overridden callbacks that react to a load result by switching the ad views and shimmer.
 */
class DownloadFragment :
    BaseFragment(1), AdListener2, AdCallback {
    /**
     * Koin get() resolves this when the fragment is constructed, not lazily like the `by`
     * delegates below.
     */
    val tinyDb: TinyDB = get()
    /**
     * Set in onCreateView only when every required view is found, and set back to null in
     * onDestroyView and onDestroy.
     */
    var binding: NativeAdBinding?= null
    var dialog: Dialog? = null
    var adView: AdView? = null
    var isLoaded = false
    val sharedPrefs: SharedPreferencesManager = get()
    /**
     * Stays null until onViewCreated parses the remote config; every strategy check reads it with
     * `?.`.
     */
    var nativeBannerRemote: NativeBannerRemote? = null

    /**
     * Shared with the host activity; whenever isAvailable() is true, the shown ad paths hide the
     * slot rather than show an ad, and the resume and pause hooks leave the timer alone.
     */
    val billingViewModel: BillingProcessorViewModel by activityViewModel()
    /**
     * Scoped to this fragment, so its countdown timer belongs to it; the timer is paused in
     * onPause, both teardown methods, and the clearAds and onPremiumSelect observers.
     */
    val nativeAdPresenter: NativeBannerViewModel by viewModel()
    val homeViewModel: AdManager = get()
    /**
     * Cancelled in both onDestroyView and onDestroy; cancelling a Job a second time has no further
     * effect.
     */
    private val disposables = Job()
    /**
     * Renames the JVM getter so it does not clash with the explicit getDownloadViewModel() below,
     * which has the same JVM signature.
     */
    @get:JvmName("downloadViewModelProperty")
    val downloadViewModel: BrowserViewModel by activityViewModel()

    // Reloads the native banner when the refresh timer restarts
    val resumeCallback: () -> Unit = { updateNativeBanner() }

    // After an ad impression the refresh countdown starts; when it ends, or on a retry, the
    // native banner is requested again.
    val refreshCallback: () -> Unit = HomeNativeBannerAction(this, 3)
    val nativeBannerTimerCallback: () -> Unit = HomeNativeBannerAction(this, 2)
    val retryCallback: () -> Unit = HomeNativeBannerAction(this, 2)

    // Media permission asked from the Download button; a grant parses the pasted link.
    val checkStoragePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { DownloadFunctionLambda(this, 5).invoke(it.values.all { granted -> granted }) }

    fun requiredPermissions(): Array<String> = FacebookUtils.permissions

    var isFirstRun = true
    var isRefreshing = false
    /** Set until a parse gives a usable link: an empty result then opens the in-app browser sheet. */
    var flag = true

    /**
     * Returns the same activity-scoped instance as the property.
     */
    fun getDownloadViewModel(): BrowserViewModel = downloadViewModel

    /**
     * The ad argument is not read. The native view is shown only when it exists and billing is not
     * available; the shimmer is hidden in both branches. Exceptions are printed, not rethrown.
     */
    override fun onAdLoaded(ad: Any) {
        binding?.let { binding ->
            val shimmerFrameLayout = binding.adShimmer
            val nativeAdView = binding.nativeAdView
            try {
                if (nativeAdView != null && !billingViewModel.isAvailable()) {
                    nativeAdView?.visibility = VISIBLE
                    shimmerFrameLayout?.visibility = GONE
                } else {
                    nativeAdView?.visibility = GONE
                    shimmerFrameLayout?.visibility = GONE
                }
                hideShimmer()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The inner hide runs only when nativeAdView is non-null, but hideShimmer below still stops
     * and hides the shimmer either way.
     */
    override fun onNoAdAvailable() {
        binding?.let { binding ->
            try {
                binding.nativeAdView?.let {
                    it.visibility = GONE
                    binding.adShimmer?.visibility = GONE
                }
                hideShimmer()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun onAdDismissed() {

    }

    /**
     * Each lookup first stores its id in missingId. When a lookup returns null, return@run leaves
     * the block with that id still stored. For example, a missing download_icon ends in an
     * exception naming the resource "<package>:id/download_icon".
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_download_layout, container, false)
        // Id of the required view that is checked next; reported when it is missing
        var missingId = R.id.adLayout
        // On success, the `return root` inside this block returns from onCreateView itself, so the
        // throw below runs only after a failed lookup.
        run {
            val adLayout = ViewBindings.findChildViewById<FrameLayout>(view, R.id.adLayout) ?: return@run
            missingId = R.id.adMob_NativeView
            val nativeAdView = ViewBindings.findChildViewById<NativeAdView>(view, R.id.adMob_NativeView) ?: return@run
            missingId = R.id.clAdLayoutMain
            val clAdLayoutMain = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.clAdLayoutMain) ?: return@run
            missingId = R.id.cl_search_view
            // Looked up only to require that the view exists; the result is not kept in the
            // binding.
            ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.cl_search_view) ?: return@run
            missingId = R.id.constraintLayout
            val constraintLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.constraintLayout) ?: return@run
            missingId = R.id.download_btn_layout
            val downloadBtnLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.download_btn_layout) ?: return@run
            missingId = R.id.download_icon
            val downloadIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.download_icon) ?: return@run
            missingId = R.id.download_layout
            val downloadLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.download_layout) ?: return@run
            missingId = R.id.download_text
            val downloadText = ViewBindings.findChildViewById<TextView>(view, R.id.download_text) ?: return@run
            // An unchecked cast: a layout whose root is not a ConstraintLayout throws
            // ClassCastException here.
            val root = view as ConstraintLayout
            missingId = R.id.home_banner_container
            val homeBannerContainer = ViewBindings.findChildViewById<FrameLayout>(view, R.id.home_banner_container) ?: return@run
            missingId = R.id.home_native_shimmer
            val homeNativeShimmer = ViewBindings.findChildViewById<ShimmerFrameLayout>(view, R.id.home_native_shimmer) ?: return@run
            missingId = R.id.how_to_1
            ViewBindings.findChildViewById<TextView>(view, R.id.how_to_1) ?: return@run
            missingId = R.id.how_to_2
            ViewBindings.findChildViewById<TextView>(view, R.id.how_to_2) ?: return@run
            missingId = R.id.how_to_3
            ViewBindings.findChildViewById<TextView>(view, R.id.how_to_3) ?: return@run
            missingId = R.id.how_to_4
            ViewBindings.findChildViewById<TextView>(view, R.id.how_to_4) ?: return@run
            missingId = R.id.how_to_5
            ViewBindings.findChildViewById<TextView>(view, R.id.how_to_5) ?: return@run
            missingId = R.id.how_to_text
            ViewBindings.findChildViewById<TextView>(view, R.id.how_to_text) ?: return@run
            missingId = R.id.instruction_layout
            val instructionLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.instruction_layout) ?: return@run
            missingId = R.id.iv_clear_search_et
            val ivClearSearchEt = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_clear_search_et) ?: return@run
            missingId = R.id.link_edittext
            val linkEdittext = ViewBindings.findChildViewById<EditText>(view, R.id.link_edittext) ?: return@run
            missingId = R.id.paste_layout
            val pasteLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.paste_layout) ?: return@run
            missingId = R.id.paste_text
            ViewBindings.findChildViewById<TextView>(view, R.id.paste_text) ?: return@run
            missingId = R.id.upper_layout
            ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.upper_layout) ?: return@run
            missingId = R.id.view
            val divider = ViewBindings.findChildViewById<View>(view, R.id.view) ?: return@run
            // Arguments are positional and must follow NativeAdBinding's constructor order; root
            // is passed twice, first and tenth.
            binding = NativeAdBinding(
                root, adLayout, nativeAdView, clAdLayoutMain,
                constraintLayout, downloadBtnLayout, downloadIcon, downloadLayout, downloadText,
                root, homeBannerContainer, homeNativeShimmer, instructionLayout,
                ivClearSearchEt, linkEdittext, pasteLayout, divider
            )
            return root
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * By the time onDestroy runs, onDestroyView has already nulled binding, nativeAd and adView,
     * so those steps do nothing here. viewLifecycleOwner throws IllegalStateException once the
     * view is gone, and the empty catch lets teardown go on.
     */
    override fun onDestroy() {
        // Unregister the download-ready observers first
        try {
            downloadViewModel.downloadState.downloadReady.removeObservers(viewLifecycleOwner)
        } catch (e: Exception) {
        }

        // All steps share one try, so an exception in any step silently skips the rest of the
        // cleanup.
        try {
            nativeAdPresenter.pauseCountDownTimer()
            binding?.nativeAdView?.destroy()
            binding?.adMedia?.removeAllViews()
            binding = null
            // The destroyed ad is a global; once it is null, a later strategy-1 updateNativeBanner
            // loads a new ad through handlePriority instead of reusing this one.
            AppConstants.nativeAd?.destroy()
            AppConstants.nativeAd = null
            adView?.destroy()
            adView = null
            // Posting null makes any nativeAdVisible observer see a value that is not true, so it
            // hides nativeAdView.
            downloadViewModel.downloadState.nativeAdVisible.postValue(null)
            disposables.cancel(null)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * The superclass call runs first; viewLifecycleOwner is still readable during this callback,
     * which the removeObservers call outside the try relies on.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            binding?.adFrame?.removeAllViews()
            binding?.nativeAdView?.destroy()
            binding?.adMedia?.removeAllViews()
            binding = null
            AppConstants.nativeAd?.destroy()
            AppConstants.nativeAd = null
            adView?.destroy()
            adView = null
            nativeAdPresenter.pauseCountDownTimer()
            downloadViewModel.downloadState.nativeAdVisible.postValue(null)
            disposables.cancel(null)
        } catch (_: Exception) {
        }
        downloadViewModel.downloadState.downloadReady.removeObservers(viewLifecycleOwner)
    }

    /**
     * Checks the same three conditions that onResume uses to restart the timer, so a pause always
     * matches a restart; when billing is available, neither happens.
     */
    override fun onPause() {
        FacebookUtils.logTest("HomeNativeBannerExperiment onpause called DownloadFragment")
        if (nativeBannerRemote?.refresh?.nativeRefresh?.toRefresh == true
            && nativeBannerRemote?.strategy == 2 && AppConstants.adsEnabled
        ) {
            if (!billingViewModel.isAvailable()) {
                nativeAdPresenter.pauseCountDownTimer()
            }
        }
        super.onPause()
    }

    /**
     * Locks portrait orientation on every resume. With refresh on, strategy 2 and ads enabled, it
     * gives the presenter resumeCallback so the banner reloads when the countdown restarts.
     */
    override fun onResume() {
        activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        FacebookUtils.logTest("onResume called DownloadFragment")
        if (nativeBannerRemote?.refresh?.nativeRefresh?.toRefresh == true
            && nativeBannerRemote?.strategy == 2 && AppConstants.adsEnabled
        ) {
            if (!billingViewModel.isAvailable()) {
                FacebookUtils.logTest("HomeNativeBannerExperiment onResume called")
                nativeAdPresenter.restartCountDownTimer(resumeCallback)
            }
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val presenter = nativeAdPresenter
        // Native banner experiment settings from remote config, defaults when missing or invalid
        val remote = try {
            RemoteConfigInit.remoteConfig
            val value: FirebaseRemoteConfigValue? =
                presenter.repo.remoteConfig.getValue("home_banner_native_release")
            val json = value?.asString()
            if (json.isNullOrEmpty()) {
                NativeBannerRemote()
            } else {
                FacebookUtils.logTest("firebasevalue nativeBannerExperiment: $json")
                Gson().fromJson(json, NativeBannerRemote::class.java)
            }
        } catch (e: JsonSyntaxException) {
            NativeBannerRemote()
        } catch (e: Exception) {
            NativeBannerRemote()
        }
        nativeBannerRemote = remote

        // Posting to the view's queue delays the first updateNativeBanner until onViewCreated has
        // returned, after the observers below are registered.
        view.post {
            updateNativeBanner()
        }

        FacebookUtils.runIfFragmentActive(this@DownloadFragment) {
            updatePasteLayoutVisibility()
        }

        // Observe ad and download state changes
        try {
            // A LiveData that already holds a value delivers it once the view owner starts, so
            // several of these observers may call updateNativeBanner right at startup.
            homeViewModel.ads.observe(viewLifecycleOwner) {
                updateNativeBanner()
            }
            homeViewModel.linkResult.observe(viewLifecycleOwner, LiveDataObserver(this, 2))
            // Empties the frame and pauses the timer before reloading, so the reload starts from
            // an empty frame with no countdown running.
            homeViewModel.clearAds.observe(viewLifecycleOwner) {
                try {
                    binding?.adFrame?.removeAllViews()
                    nativeAdPresenter.pauseCountDownTimer()
                } catch (_: Exception) {
                }
                updateNativeBanner()
            }
            // Hides the frame and body and stops the timer, but does not reload anything.
            downloadViewModel.onPremiumSelect.observe(viewLifecycleOwner) {
                binding?.let {
                    it.adFrame.visibility = GONE
                    it.adBody.visibility = GONE
                    nativeAdPresenter.pauseCountDownTimer()
                }
            }
            downloadViewModel.downloadState.isShowAds.observe(viewLifecycleOwner) {
                updateNativeBanner()
            }
        } catch (_: Exception) {
        }

        // Sets the paste layout at once, whether or not the runIfFragmentActive call above has run
        // it yet.
        updatePasteLayoutVisibility()
        binding?.let { binding ->
            binding.adInput?.setText("")
            val isVideoUrlDetected = downloadViewModel.downloadState.isVideoUrlDetected
            val downloadButton = binding.adIcon
            val downloadTextButton = binding.adHeadline

            // A detected video URL shows the R.string.download label and the icon; otherwise the
            // label reads "Open" and the icon is gone.
            if (isVideoUrlDetected) {
                downloadTextButton.text = getString(R.string.download)
                downloadButton.visibility = VISIBLE
            } else {
                downloadTextButton.text = "Open"
                downloadButton.visibility = GONE
            }

            val footer = binding.adFooter
            footer?.setOnClickListener(DebouncedClickListener(
                DownloadClickAction(5, this, view, binding)
            ))
            binding.bottomLayout?.setOnClickListener(DispatchClickListener(
                5,
                this,
                binding
            ))
            // The clear icon is visible only while the field has text; tapping it empties the
            // field, which fires this watcher and hides the icon again.
            binding.adInput?.doAfterTextChanged { binding.adBadge.isVisible = !it.isNullOrEmpty() }
            binding.adBadge?.setOnClickListener { binding.adInput.setText("") }
        }

        // Captured by the observer below, so an update runs only when the value changes by
        // equals(). For the values A, A, B, updatePasteLayoutVisibility runs for the first A and
        // for B.
        var lastDownloadReady: Any? = null
        downloadViewModel.downloadState.downloadReady.observe(viewLifecycleOwner) {
            if (it != lastDownloadReady) {
                lastDownloadReady = it
                updatePasteLayoutVisibility()
            }
        }
    }

    /**
     * Pastes the first Facebook link found in the clipboard into the link field,
     * or shows a snackbar when there is none.
     */
    fun pasteLinkFromClipboard() {
        binding?.let { binding ->
            context?.let { context ->
                val clipboardText = try {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.let {
                        if (it.hasPrimaryClip()) {
                            it.primaryClip?.getItemAt(0)?.text?.toString()?.also {
                                FacebookUtils.logTest("Clipboard text: $it")
                            }
                        }
                    }
                    val clipboardManager: ClipboardManager =
                        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                    val clipData = clipboardManager.primaryClip

                    clipboardManager.hasPrimaryClip()
                    clipData?.toString()?.let { FacebookUtils.logTest(it) }

                    var linkFromClip: String? = null
                    clipData?.let {
                        for (i in 0 until it.itemCount) {
                            val item = clipData.getItemAt(i)
                            FacebookUtils.logTest(clipData.getItemAt(i).toString())

                            val itemText: String = item.coerceToText(context)?.toString() ?: ""

                            // Check if the itemText is a Facebook link
                            if (itemText.contains("facebook.com", ignoreCase = true)) {
                                linkFromClip = itemText
                                break
                            }
                        }
                    }
                    linkFromClip
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                clipboardText?.toString()?.let { FacebookUtils.logTest(it) }

                val linkOrError = clipboardText

                // Null and empty text both count as no link, which leads to the snackbar.
                val isValidLink = linkOrError?.let { text ->
                    text.isNotEmpty() && text != ""
                } ?: false

                val rootView = binding.adHeader
                if (isValidLink) {
                    binding.adInput.setText(clipboardText)
                    FacebookUtils.copyPostLink(context, "")
                } else {
                    // The snackbar is attached to adHeader, so it needs that view to be in a
                    // window.
                    Snackbar.make(rootView, context.getString(R.string.no_link_to_paste), Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Called at view creation, after each change to downloadReady, and from the strategy-1 branch
     * of updateNativeBanner.
     */
    fun updatePasteLayoutVisibility() {
        binding?.let { binding ->
            // Whether a video link has been detected
            val isVideoUrlDetected = downloadViewModel.downloadState.isVideoUrlDetected

            // Get layout to show or hide
            val layToPaste = binding.adActions

            // Set visibility based on download state
            if (isVideoUrlDetected) {
                layToPaste.visibility = View.VISIBLE
            } else {
                layToPaste.visibility = View.GONE
            }
        }
    }

    /**
     * Code inside DownloadFragment can call the extension below as updateNativeBanner(), because
     * companion members are in scope there with the fragment as receiver.
     */
    companion object {
        const val NO_STRATEGY: Int = 0

        /**
         * Returns at once when the binding is gone. Strategy 0 shows only the shimmer and lets
         * nativeAdVisible decide whether nativeAdView shows. Strategy 1 reuses the global
         * AppConstants.nativeAd if there is one, or else loads one. Any other strategy hides the
         * header and native view and has the presenter fill adFrame, hiding the shimmer when
         * loading ends.
         */
        fun DownloadFragment.updateNativeBanner() {
            val binding = binding ?: return
            if (!billingViewModel.isAvailable()) {
                when {
                    nativeBannerRemote?.strategy == NO_STRATEGY -> {
                        binding.adFrame?.visibility = GONE
                        showShimmer()
                        // Each call adds another observer on viewLifecycleOwner; all of them are
                        // removed when that owner is destroyed.
                        downloadViewModel.downloadState.nativeAdVisible.observe(viewLifecycleOwner) {
                            if (it == true){
                                binding.nativeAdView.visibility = VISIBLE
                            } else binding.nativeAdView.visibility = GONE
                        }
                        return
                    }

                    nativeBannerRemote?.strategy == 1 -> {
                        binding.adFrame?.visibility = GONE
                        showShimmer()
                        updatePasteLayoutVisibility()
                        // The shimmer shown above stays until onAdLoaded or onNoAdAvailable hides
                        // it.
                        if (AppConstants.nativeAd == null) {
                            NativeAdHolder(binding.adHeader, context?.getString(R.string.admob_home_native_new)!!, AdPlacement.Home_Native, this)
                                .handlePriority(0, AppConstants.versionTwo, context?.getString(R.string.admob_home_native_new).toString())
                        } else {
                            NativeAdHolder(binding.adHeader, context?.getString(R.string.admob_home_native_new)!!, AdPlacement.Home_Native, this)
                                .populateNativeAd(AppConstants.nativeAd!!)
                        }
                    }
                    else -> {
                        binding.adHeader?.visibility = GONE
                        binding.nativeAdView?.visibility = GONE
                        hideShimmer()
                        binding.adFrame?.visibility = VISIBLE
                        FacebookUtils.logTest("HomeNativeBannerExperiment implementHomeNativeBannerExperiment call")
                        nativeAdPresenter.requestLoadNativeBanner(
                            nativeBannerRemote!!,
                            binding.adFrame, shimmerPreview = true, refresh = false,
                            ExperimentConfig.experimentResult, ExperimentConfig.dismissAction, {
                                hideShimmer()
                            }
                        )
                    }
                }
            } else {
                hideShimmer()
                binding.adBody?.visibility = GONE
            }
        }
    }
    /**
     * Also shows adHeader, which the fallback branch of updateNativeBanner hides.
     */
    fun showShimmer() {
        binding?.let {
            it.adHeader?.visibility = VISIBLE
            it.adShimmer?.visibility = VISIBLE
            it.adShimmer?.startShimmer()
        }
    }

    /**
     * Stops the animation before hiding it; adHeader stays as it is.
     */
    fun hideShimmer() {
        binding?.let {
            it.adShimmer?.stopShimmer()
            it.adShimmer?.visibility = GONE
        }
    }

    // What ObserverDispatcher case 1 reads: a downloads-list observer that no screen registers for
    // this tab, which has no list, no multi-select and no empty state of its own.
    val multiSelectManager = MultiSelectManager()
    var adapter: ads.callbacks.DownloadListAdapter? = null
    fun checkEmptyStateRefactor(items: List<video.downloader.save.video.social.media.models.database.DownloadItem>) {}
}

/** Whether a list is in multi-select mode (no list here has one). */
class MultiSelectManager {
    var isMultiSelect = false
}
