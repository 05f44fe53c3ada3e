/*
 * A bottom-sheet dialog fragment that shows one media item's title, thumbnail and quality choices,
 * then either stores a download record or opens a player for it. onCreateView inflates the layout
 * into a ShimmerListBinding. onViewCreated then sets up the shimmers and the ad area, seeds
 * resolutionsList from videoInfo's SD and HD links, launches the background jobs and observes
 * BrowserViewModel LiveData. Most state is shared with the activity-scoped BrowserViewModel and
 * the injected AdManager: the sheet-visible flag, the selected video info, the countdown timer and
 * the download-enabled flag. onDismiss, onDestroyView and onDestroy each destroy the banner AdView
 * and null binding_sheet, so every later binding_sheet?.let block does nothing.
 */
package app.browser

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import com.fast.billingclient.billing.BillingProcessorViewModel
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.EOFException
import java.net.URL
import java.util.Calendar
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import ads.common.AppConstants
import ads.common.DialogActionLambda
import ads.common.FacebookUtils
import ads.callbacks.AdCallback
import ads.callbacks.ItemListener
import ads.nativebanner.NativeBannerViewModel
import app.ads.AdManager
import app.adapters.OptionsAdapter
import app.binding.ShimmerListBinding
import app.handlers.AppCoroutineScope
import app.brasatro.BrowserViewModel
import app.brasatro.SaveDownloadItemJob
import app.models.MediaLink
import video.downloader.save.video.social.media.models.entities.VideoInfo
import app.util.DispatchClickListener
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.entities.URLDetail
import video.downloader.save.video.social.media.models.enums.FacebookVideoType
import video.downloader.save.video.social.media.utils.ads.NativeBannerRemote
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

class DownloadBottomSheet : BottomSheetDialogFragment(), View.OnClickListener, ItemListener {
    /**
     * Resolved through Koin on first access as the activity-scoped BrowserViewModel. Every
     * fragment in the same activity that asks for it gets the same instance, so the flags written
     * here are seen outside this sheet.
     */
    val downloadViewModelLazy = lazy { activityViewModel<BrowserViewModel>().value }
    /**
     * Stays null until assigned. checkDownloadButton treats a null adapter, or one with an empty
     * item list, as not ready. performDownloading takes item 0 from it when nothing is selected.
     */
    var resolutionData: OptionsAdapter? = null
    /**
     * Activity-scoped billing view model read through getBillingViewModel. When its isAvailable()
     * returns true, the sheet hides the ad containers, skips the timer pause and resume, and
     * invokes AppConstants.downloadCallback after a download.
     */
    val interstitialProvider = activityViewModel<BillingProcessorViewModel>()
    /**
     * Holds a URLDetail of the kind retrieveUrlDetail builds: a frame bitmap plus a formatted
     * duration string.
     */
    var urlDetail: URLDetail? = null
    /**
     * Created in onCreateView and set back to null by whichever teardown callback runs first.
     * Every later read goes through a null check for this reason.
     */
    var binding_sheet: ShimmerListBinding? = null
    /**
     * Copied from the view model's selectedVideoInfo in onViewCreated. It supplies the SD and HD
     * links, the file type in the title, and the metadata used by watchNow.
     */
    var videoInfo: VideoInfo? = null
    /**
     * Notified once through onReady in onViewCreated, before the LiveData observers are
     * registered.
     */
    var listener: AdCallback? = null
    /**
     * Null until onViewCreated fetches it. While it is null, the toRefresh checks in onPause and
     * onResume evaluate to false, and loadNativeAd hides the ads because strategy is not 2.
     */
    var nativeBannerRemote: NativeBannerRemote? = null
    /**
     * Destroyed and set to null by the first teardown callback that finds it. The later callbacks
     * then skip it.
     */
    var adView: AdView? = null
    /**
     * Emptied in onDestroyView after the view is torn down.
     */
    val visitedAds = LinkedHashMap<Any, Any>()
    /**
     * Added to the coroutine context of the launches in onViewCreated and fetchResolutions2.
     */
    val backgroundScope = AppCoroutineScope(2)
    /**
     * Filled by addInitialResolutions with SD first, then HD. showWatchNow picks index 0.
     */
    val resolutionsList = ArrayList<MediaLink>()
    /**
     * Injected shared object. isSheetClosed is false while the view exists and true after
     * dismissal. resultData is cleared on dismiss. watchItem is written by proceedWatchNow.
     */
    val sharedState: AdManager by inject()
    /**
     * Used by watchNow in place of a chosen link that is an empty string.
     */
    var fallbackLink = ""
    /**
     * Fragment-scoped. It is read once in onViewCreated to obtain the remote config.
     */
    val nativeBannerLazy = viewModel<NativeBannerViewModel>()
    /**
     * Passed to startCountDownTimer when onResume restarts a paused timer.
     */
    val timerTickCallbackLambda = TimerLambda(this, 2)
    val timerCallbackLambda = TimerLambda(this, 1)
    val timerFinishCallbackLambda = TimerLambda(this, 0)
    /**
     * Reset to false each time the view is created and set to true in onDismiss.
     */
    var dismissed = false
    /**
     * Null until chosen. performDownloading falls back to the adapter's first item, and
     * showWatchNow sets it to resolutionsList[0].
     */
    var selectedResolution: MediaLink? = null
    /**
     * Kept so onStop can remove exactly the callback that onStart added. Without this, each start
     * would stack another callback on the behavior.
     */
    private var slideListener: BottomSheetBehavior.BottomSheetCallback? = null

    /**
     * Applies the BottomSheetAnimation style to the dialog window's animations. Every step is
     * null-safe, so if the dialog or window is missing, the defaults stay.
     */
    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        val dialog = dialog
        val window = dialog?.window
        val attributes = window?.attributes
        attributes?.windowAnimations = R.style.BottomSheetAnimation
    }

    override fun onClick(view: View) {
        (view as TextView)
        // Clears the shared visibility flag before dismissing. onDismiss clears it again, so
        // observers see the same value whichever path closes the sheet.
        getDownloadViewModel().sheetVisible.value = false
        dismiss()
    }

    /**
     * Both branches build the same dialog from requireContext(), which throws
     * IllegalStateException when the fragment has no context.
     */
    override fun onCreateDialog(bundle: Bundle?): Dialog {
        return if (getContext() == null) {
            BottomSheetDialog(requireContext())
        } else {
            BottomSheetDialog(requireContext())
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        FacebookUtils.logTest("DownloadBottomSheet onCreateView}")
        // Inflated with attachToRoot false, because the dialog attaches the returned root itself.
        val view = layoutInflater.inflate(R.layout.download_bottom_sheet_layout_new, viewGroup, false)

        // Every child looked up below is required by the layout binding
        fun missingView(id: Int): NullPointerException =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // The id variable is reassigned before each lookup, so missingView reports the resource
        // name of the lookup that failed.
        var i = R.id.bottom_mNative_AD_Container
        val frameLayout = ViewBindings.findChildViewById<FrameLayout>(view, i)
            ?: throw missingView(i)
        i = R.id.bottom_sheet_ban_ad
        val cardView = ViewBindings.findChildViewById<CardView>(view, i)
            ?: throw missingView(i)
        i = R.id.bottom_sheet_nav_ad
        val cardView2 = ViewBindings.findChildViewById<CardView>(view, i)
            ?: throw missingView(i)
        i = R.id.bottom_view
        val findViewById = ViewBindings.findChildViewById<View>(view, i)
            ?: throw missingView(i)
        // The root view is cast to LinearLayout, and the cast throws ClassCastException if the
        // layout's root is another type.
        val linearLayout = view as LinearLayout
        i = R.id.btm_share
        val linearLayout2 = ViewBindings.findChildViewById<LinearLayout>(view, i)
            ?: throw missingView(i)
        i = R.id.buttons_layout
        val constraintLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, i)
            ?: throw missingView(i)
        i = R.id.constraintLayout2
        // The result is discarded, but the lookup still makes the view mandatory: inflation fails
        // with NullPointerException if the id is absent.
        ViewBindings.findChildViewById<ConstraintLayout>(view, i)
            ?: throw missingView(i)
        i = R.id.download_banner_container
        val frameLayout2 = ViewBindings.findChildViewById<FrameLayout>(view, i)
            ?: throw missingView(i)
        i = R.id.ivClickResolutions
        ViewBindings.findChildViewById<ImageView>(view, i)
            ?: throw missingView(i)
        i = R.id.iv_download
        val imageView2 = ViewBindings.findChildViewById<ImageView>(view, i)
            ?: throw missingView(i)
        i = R.id.iv_download_red
        val imageView3 = ViewBindings.findChildViewById<ImageView>(view, i)
            ?: throw missingView(i)
        i = R.id.ivRefresh
        val imageView4 = ViewBindings.findChildViewById<ImageView>(view, i)
            ?: throw missingView(i)
        i = R.id.llDownload
        val linearLayout3 = ViewBindings.findChildViewById<LinearLayout>(view, i)
            ?: throw missingView(i)
        i = R.id.llWatch
        val linearLayout4 = ViewBindings.findChildViewById<LinearLayout>(view, i)
            ?: throw missingView(i)
        i = R.id.lottieLoading
        val lottieAnimationView = ViewBindings.findChildViewById<LottieAnimationView>(view, i)
            ?: throw missingView(i)
        i = R.id.moreItemLayout
        ViewBindings.findChildViewById<ConstraintLayout>(view, i)
            ?: throw missingView(i)
        i = R.id.progressBarBasics
        ViewBindings.findChildViewById<ProgressBar>(view, i)
            ?: throw missingView(i)
        i = R.id.quality_ad2_shimmer
        val shimmerFrameLayout = ViewBindings.findChildViewById<ShimmerFrameLayout>(view, i)
            ?: throw missingView(i)
        i = R.id.quality_ad_shimmer
        val shimmerFrameLayout2 = ViewBindings.findChildViewById<ShimmerFrameLayout>(view, i)
            ?: throw missingView(i)
        i = R.id.rlClose
        val relativeLayout = ViewBindings.findChildViewById<RelativeLayout>(view, i)
            ?: throw missingView(i)
        i = R.id.rlImage
        val relativeLayout2 = ViewBindings.findChildViewById<RelativeLayout>(view, i)
            ?: throw missingView(i)
        i = R.id.rlLoaderImage
        ViewBindings.findChildViewById<RelativeLayout>(view, i)
            ?: throw missingView(i)
        i = R.id.rlLoadingRes
        val relativeLayout4 = ViewBindings.findChildViewById<RelativeLayout>(view, i)
            ?: throw missingView(i)
        i = R.id.rvResoultions
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, i)
            ?: throw missingView(i)
        i = R.id.shimmerlayoutImage
        val shimmerFrameLayout3 = ViewBindings.findChildViewById<ShimmerFrameLayout>(view, i)
            ?: throw missingView(i)
        i = R.id.shimmerlayoutSize
        val shimmerFrameLayout4 = ViewBindings.findChildViewById<ShimmerFrameLayout>(view, i)
            ?: throw missingView(i)
        i = R.id.textView2
        ViewBindings.findChildViewById<TextView>(view, i)
            ?: throw missingView(i)
        i = R.id.tvClickResolutions
        val textView2 = ViewBindings.findChildViewById<TextView>(view, i)
            ?: throw missingView(i)
        i = R.id.tvNoResolutions
        val textView3 = ViewBindings.findChildViewById<TextView>(view, i)
            ?: throw missingView(i)
        i = R.id.tvTime
        val textView4 = ViewBindings.findChildViewById<TextView>(view, i)
            ?: throw missingView(i)
        i = R.id.tvTitle
        ViewBindings.findChildViewById<TextView>(view, i)
            ?: throw missingView(i)
        i = R.id.video_name_label
        val textView6 = ViewBindings.findChildViewById<TextView>(view, i)
            ?: throw missingView(i)
        i = R.id.video_size_lable
        val textView7 = ViewBindings.findChildViewById<TextView>(view, i)
            ?: throw missingView(i)
        i = R.id.video_thumbnail
        val imageView5 = ViewBindings.findChildViewById<ImageView>(view, i)
            ?: throw missingView(i)
        i = R.id.video_thumbnail_outer
        ViewBindings.findChildViewById<CardView>(view, i)
            ?: throw missingView(i)
        // The constructor arguments are positional, and the root LinearLayout is passed both first
        // and sixth. Reordering them changes which view each binding property points at.
        val binding = ShimmerListBinding(
            linearLayout, frameLayout, cardView, cardView2, findViewById, linearLayout, linearLayout2, constraintLayout,
            frameLayout2, imageView2, imageView3, imageView4, linearLayout3, linearLayout4, lottieAnimationView,
            shimmerFrameLayout, shimmerFrameLayout2, relativeLayout, relativeLayout2, relativeLayout4, recyclerView,
            shimmerFrameLayout3, shimmerFrameLayout4, textView2, textView3, textView4, textView6, textView7, imageView5
        )
        // From here on, the rest of the class reaches views only through this field.
        this.binding_sheet = binding
        return linearLayout
    }


    override fun onDestroy() {
        // When onDestroyView or onDismiss has already run, adView and binding_sheet are null here
        // and only super.onDestroy does any work.
        FacebookUtils.logTest("onStop called onDestroy")
        val adView = this.adView
        if (adView != null) {
            adView.destroy()
            val shimmerListBinding = this.binding_sheet
            if (shimmerListBinding != null) {
                shimmerListBinding.frameRoot?.removeView(adView)
            }
            this.adView = null
        }
        // Child views of leftColumn are removed before the binding reference is dropped, while the
        // binding can still be reached.
        this.binding_sheet?.leftColumn?.removeAllViews()
        this.binding_sheet = null
        super.onDestroy()
    }

    /**
     * Clears leftColumn, destroys the banner and detaches it, then drops the binding. visitedAds
     * is emptied after super.onDestroyView.
     */
    override fun onDestroyView() {
        Log.i("ActionBottomDialog", "onDestroyView: ")
        val shimmerListBinding = this.binding_sheet
        shimmerListBinding?.leftColumn?.removeAllViews()
        val adView = this.adView
        if (adView != null) {
            adView.destroy()
            val shimmerListBinding2 = this.binding_sheet
            if (shimmerListBinding2 != null) {
                shimmerListBinding2.frameRoot?.removeView(adView)
            }
            this.adView = null
        }
        this.binding_sheet = null
        super.onDestroyView()
        visitedAds.clear()
    }

    /**
     * Returns the shared objects to a clean state so the next sheet starts fresh. It clears the
     * visibility flag, the resolution result, browserUrl, the ad result data and the
     * native-ad-handled flag, and marks the sheet closed.
     */
    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)
        FacebookUtils.logError("DownloadBottomSheet", "onDismiss: called")
        this.dismissed = true
        val adView = this.adView
        if (adView != null) {
            adView.destroy()
            this.adView = null
            val shimmerListBinding = this.binding_sheet
            if (shimmerListBinding != null) {
                // The field has already been nulled at this point, so the local reference to the
                // destroyed view is removed.
                shimmerListBinding.frameRoot?.removeView(adView)
            }
        }
        this.binding_sheet = null
        getDownloadViewModel().sheetVisible.value = false
        // Setting null does not reach the resolution handler, because the observer in
        // onViewCreated ignores null values.
        getDownloadViewModel().resolutionResult.value = null
        getDownloadViewModel().browserUrl = ""
        sharedState.resultData.value = null
        sharedState.isSheetClosed = true
        // Resetting this lets the next sheet's onViewCreated register the native ad observers
        // again.
        getDownloadViewModel().adManager.nativeAdHandled = false
    }

    override fun onPause() {
        FacebookUtils.logTest("onpause called DownloadBottomSheet")
        // Acts only when remote refresh is enabled and billing is not available. The timer is
        // cancelled and set to null, and isTimerPaused is set. The null timer is what lets
        // onResume's null check start a new one.
        if (nativeBannerRemote?.refresh?.nativeRefresh?.toRefresh == true) {
            if (!getBillingViewModel().isAvailable()) {
                val downloadViewModel = getDownloadViewModel()
                FacebookUtils.logTest("DownloadBottomSheet pauseCountDownTimer2")
                val countDownTimer = downloadViewModel.countDownTimer
                countDownTimer?.cancel()
                downloadViewModel.countDownTimer = null
                downloadViewModel.isTimerPaused = true
            }
        }
        super.onPause()
    }

    override fun onResume() {
        FacebookUtils.logTest("onResume called DownloadBottomSheet")
        // Restarts the timer only when all of these hold: refresh is enabled, isTimerActive is
        // set, billing is unavailable, the timer was paused, and no timer exists. For example,
        // after onPause the timer is null and isTimerPaused is true, so this clears the flag and
        // starts a timer with the tick callback. A resume with no prior pause does nothing.
        if (nativeBannerRemote?.refresh?.nativeRefresh?.toRefresh == true) {
            if (getDownloadViewModel().isTimerActive) {
                if (!getBillingViewModel().isAvailable()) {
                    val downloadViewModel = getDownloadViewModel()
                    val listener = timerTickCallbackLambda
                    try {
                        if (downloadViewModel.isTimerPaused) {
                            downloadViewModel.isTimerPaused = false
                            FacebookUtils.logTest("DownloadBottomSheet restartCountDownTimer2")
                            if (downloadViewModel.countDownTimer == null) {
                                downloadViewModel.startCountDownTimer(listener)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        super.onResume()
    }


    override fun onStart() {
        val dialog = getDialog() as? BottomSheetDialog
        val behavior = dialog?.behavior
        // Forces the sheet to open fully expanded instead of at its peek height.
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        if (dialog != null) {
            val sheetBehavior = dialog.behavior
            // A new listener is created on each start and stored in slideListener, so onStop
            // removes this same instance.
            val callback = BottomSheetSlideListener(dialog)
            slideListener = callback
            sheetBehavior.addBottomSheetCallback(callback)
        }
        super.onStart()
    }

    override fun onStop() {
        val callback = slideListener
        if (callback != null) {
            (getDialog() as? BottomSheetDialog)?.behavior?.removeBottomSheetCallback(callback)
            slideListener = null
        }
        super.onStop()
        FacebookUtils.logTest("onStop called onStop")
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        FacebookUtils.logTest("DownloadBottomSheet onViewCreated")
        Log.e("DownloadBottomSheet", "onViewCreated")
        // Paired with onDismiss, which sets it back to true.
        sharedState.isSheetClosed = false
        // Fetched before any ad decision below, because strategy and adSequence are read from it.
        nativeBannerRemote = (nativeBannerLazy.value as NativeBannerViewModel).fetchRemoteConfig()
        FacebookUtils.logFirebaseEvent("DownloadBottomSheet", "Quality sheet view created")
        setCancelable(true)
        dismissed = false
        // The highlight shimmer starts from base alpha 0, auto-starts and uses repeat mode 1
        // (ValueAnimator.RESTART). It is shared by shimmerBottom and shimmerFooter.
        val shimmerBuilder = Shimmer.AlphaHighlightBuilder()
        shimmerBuilder.setBaseAlpha(0.0f)
        shimmerBuilder.setAutoStart(true)
        shimmerBuilder.setRepeatMode(1)
        val d_ = shimmerBuilder.build()
        binding_sheet?.let {
            it.shimmerBottom?.setShimmer(d_)
            it.shimmerFooter?.setShimmer(d_)
            if (!this.getBillingViewModel().isAvailable()) {
                FacebookUtils.logTest("DownloadBottomSheet onViewCreated 2")
                val remoteConfigModel = this.nativeBannerRemote
                val nativeBannerStrategy = remoteConfigModel?.strategy
                // Strategies 0 to 2 keep the ad area, and any other value (including null) hides
                // it. Only adSequence 1 with strategy 2 loads a native ad. For example, strategy 2
                // with adSequence 0 only starts the middle shimmer, while strategy 3 calls
                // hideAdContainers.
                if (nativeBannerStrategy == 0 || nativeBannerStrategy == 1 || nativeBannerStrategy == 2) {
                    if (this.nativeBannerRemote?.adSequence == 1 && nativeBannerStrategy == 2) {
                        FacebookUtils.logTest("DownloadBottomSheet onViewCreated 3")
                        val c1 = it.bottomCard
                        // Setting GONE and then VISIBLE (8, then 0) leaves the bottom card visible
                        // before the native ad load starts.
                        c1.setVisibility(8)
                        c1.setVisibility(0)
                        this.loadNativeAd(true)
                    } else {
                        FacebookUtils.logTest("DownloadBottomSheet onViewCreated 4")
                        val shimmerFrameLayout = it.shimmerMiddle
                        shimmerFrameLayout?.let { it3 ->
                            it3.startShimmer()
                        }
                    }
                } else {
                    FacebookUtils.logTest("DownloadBottomSheet onViewCreated 5")
                    this.hideAdContainers()
                }
            } else {
                this.hideAdContainers()
            }
            // Runs inside the binding check, so if binding_sheet is null here, videoInfo keeps its
            // previous value.
            this.getDownloadViewModel().selectedVideoInfo?.let { info ->
                this.videoInfo = info
            }
        }
        binding_sheet?.let {
            // Each handler receives this sheet and a distinct index, 0 to 3. The right icon
            // instead gets a DispatchClickListener with code 3 and the binding.
            it.topSection?.setOnClickListener(BottomSheetClickHandler(this, 0))
            it.rightColumn?.setOnClickListener(BottomSheetClickHandler(this, 1))
            it.footerRow.setOnClickListener(BottomSheetClickHandler(this, 2))
            it.bodyLayout.setOnClickListener(BottomSheetClickHandler(this, 3))
            it.rightIcon.setOnClickListener(DispatchClickListener(3, this, it))
        }

        try {
            Log.e("DownloadBottomSheet", "autoFetchResolutions setDataInitially: called pastedLink ${AppConstants.selectedLanguage}")
            binding_sheet?.let {
                // Paint flag 8 is Paint.UNDERLINE_TEXT_FLAG, which underlines the title.
                // Visibility 8 is GONE, which hides the caption.
                it.titleLabel?.setPaintFlags(8)
                it.captionLabel?.setVisibility(8)
            }
            // Must run after videoInfo is copied above, because it reads videoInfo's links.
            addInitialResolutions()
            Log.e("DownloadBottomSheet", "Check File Type - ${videoInfo?.fileType}")
            // String interpolation turns a null videoInfo or a null fileType into "null.mp4",
            // which is treated as no media. For example, fileType "video" shows "video.mp4".
            val topTitle = "${videoInfo?.fileType}.mp4"
            if (topTitle == "null.mp4") {
                // Execution continues after dismiss(), so the launch below and the rest of this
                // method still run.
                dismiss()
            } else {
                this.binding_sheet?.let {
                    it.valueLabel?.setText(topTitle)
                }
            }
            // Bound to the fragment's lifecycleScope rather than the view's, and run on the IO
            // dispatcher. Only exceptions thrown while launching are caught here.
            lifecycleScope.launch(Dispatchers.IO + backgroundScope, block = LoadUrlDetail(this))
        } catch (e: Exception) {
        }


        Log.e("DownloadBottomSheet", "autoFetchResolutions")
        binding_sheet?.let {
            // Shows the loading section and animation. showWatchNow later cancels the animation
            // and makes the section invisible.
            it.bottomSection.setVisibility(View.VISIBLE)
            it.animationView.playAnimation()
        }

        fetchResolutions2()

        // Writes the possibly updated videoInfo back so performDownloading and the other screens
        // read the same item.
        getDownloadViewModel().selectedVideoInfo = videoInfo
        getDownloadViewModel().isDownloadEnabled = true

        // Downloads start enabled and are turned off only for posts that getFacebookVideoType
        // classifies as Group.
        if (FacebookUtils.getFacebookVideoType(videoInfo?.postLink) == FacebookVideoType.Group) {
            getDownloadViewModel().isDownloadEnabled = false
        }


        listener?.onReady()

        FacebookUtils.logTest("DownloadBottomSheet handleLiveData 1")

        binding_sheet?.let {

            // The native ad observers are added only once per dismissal cycle, and only when
            // billing is unavailable. onDismiss resets nativeAdHandled.
            if (!getDownloadViewModel().adManager.nativeAdHandled) {
                if (!this.getBillingViewModel().isAvailable()) {
                    FacebookUtils.logTest("DownloadBottomSheet handleLiveData")
                    val allResultData = getDownloadViewModel().adManager.bottomSheetNativeAd
                    // Observers use viewLifecycleOwner, so they detach when the view is destroyed,
                    // even though the LiveData lives in the shared ad manager.
                    allResultData.observe(viewLifecycleOwner) { v -> DownloadLiveDataHandler(it, this, 1).invoke(v) }
                    val errResultData = this.getDownloadViewModel().adManager.bottomSheetNativeFailed
                    errResultData.observe(viewLifecycleOwner) { v -> DownloadSheetCallback(this, 3).invoke(v) }
                }
            }
            val res = getDownloadViewModel().resolutionResult
            // Null results from the reset in onDismiss are filtered out before the handler runs.
            res.observe(viewLifecycleOwner) { v -> if (v != null) DownloadLiveDataHandler(this, it).invoke(v) }

            val openErr = getDownloadViewModel().errorMessage
            openErr.observe(viewLifecycleOwner) { v -> DownloadSheetCallback(this, 4).invoke(v) }


            val download = getDownloadViewModel().downloadEvent
            download.observe(viewLifecycleOwner) { v -> DownloadSheetCallback(this, 5).invoke(v) }

        }

    }

    /**
     * Loads a thumbnail only for reel links, where either the post link or
     * AppConstants.selectedLanguage contains "/reel" (case-sensitive). The resolution job is
     * launched for every sheet. Exceptions thrown while starting it are swallowed.
     */
    fun fetchResolutions2() {
        try {
            Log.e("DownloadDialogTest", "fetchResolutions()")

            if (getDownloadViewModel().selectedVideoInfo?.postLink?.let {
                    it.contains("/reel", false)
                } == true || AppConstants.selectedLanguage.contains("/reel", false)) {
                // The thumbnail address is taken from the inline background style of the page source
                val thumbnail = "https" + getDownloadViewModel().browserUrl
                    .substringAfter("style=\"background: url")
                    .substringAfter("https")
                    .substringBefore("')")
                    .replace("\\26 ", "&")
                    .replace("\\3a ", ":")
                    .replace("\\3d ", "=")
                    .replace("\\", "")
                    .replace("\"", "")

                Log.e("DownloadDialogTest", "checkScripts false thumbnail $thumbnail")

                binding_sheet?.let {
                    // Glide is tied to this fragment, so the load is cancelled when the fragment
                    // stops.
                    val imageView = it.badgeIcon
                    if (imageView != null) {
                        Glide.with(this)
                            .load(thumbnail)
                            .centerCrop()
                            .into(imageView)
                    }
                }
            }

            // Runs for every sheet, so a sheet opened with direct links also gets its list (and
            // its Download button an adapter).
            run {
                // The list is wrapped in a mutable box so the launched block can read or replace
                // it. It starts as an empty ArrayList.
                val htmlScripts = Ref.ObjectRef<Any?>()
                htmlScripts.element = ArrayList<Any>()
                // viewLifecycleOwner throws IllegalStateException when there is no view; that
                // exception lands in the surrounding catch. The job runs on the main dispatcher
                // and is cancelled when the view is destroyed.
                viewLifecycleOwner.lifecycleScope.launch(
                    Dispatchers.Main.plus(backgroundScope), block = ResolutionLaunchJob(htmlScripts, this)
                )
            }

        } catch (e: Exception) {
        }
    }

    /** Stops and hides the ad placeholders' loading shimmers. */
    fun resetLoadingViews() {
        binding_sheet?.let {
            // Unlike the other helpers, these shimmer views are used without ?. inside the binding
            // check.
            it.shimmerTop.stopShimmer()
            it.shimmerTop.visibility = View.GONE
            it.shimmerMiddle.stopShimmer()
            it.shimmerMiddle.visibility = View.GONE
        }
    }

    fun hideAdContainers() {
        // Hides both ad cards and stops the middle shimmer. It then shows the divider and the
        // centre icon in place of the left icon.
        binding_sheet?.let {
            it.bottomCard?.setVisibility(View.GONE)
            it.topCard?.setVisibility(View.GONE)
            it.shimmerMiddle?.stopShimmer()
            it.dividerView?.setVisibility(View.VISIBLE)
            binding_sheet?.let { it3 ->
                it3.centerIcon?.setVisibility(View.VISIBLE)
                it3.leftIcon?.setVisibility(View.GONE)
            }
        }

    }

    fun loadNativeAd(initial: Boolean) {
        val nativeBannerRemote = this.nativeBannerRemote
        // Only strategy 2 with billing unavailable continues. A null config gives a null strategy,
        // which is not 2, so the containers are hidden.
        if (getBillingViewModel().isAvailable() || nativeBannerRemote?.strategy != 2) {
            this.hideAdContainers()
            return
        }
        // The actual load is deferred to ActivityCallback through runIfFragmentActive, with the
        // initial flag passed along.
        FacebookUtils.runIfFragmentActive(this, ActivityCallback(0, this, initial))
    }


    fun getBillingViewModel(): BillingProcessorViewModel {
        return this.interstitialProvider.value as BillingProcessorViewModel
    }


    /**
     * Uses commitAllowingStateLoss so that showing the sheet after the host saved its state does
     * not throw. Any other exception is swallowed, and the sheet is then simply not shown.
     */
    override fun show(fragmentManager: FragmentManager, str: String?) {
        try {
            fragmentManager.beginTransaction().apply {
                add(this@DownloadBottomSheet, str)
                commitAllowingStateLoss()
            }
        } catch (ignored: java.lang.Exception) {
        }

    }

    fun getDownloadViewModel(): BrowserViewModel {
        // The first call triggers the lazy Koin lookup; later calls return the same view model.
        return this.downloadViewModelLazy.value as BrowserViewModel
    }


    fun addInitialResolutions() {
        try {
            FacebookUtils.logError("DownloadBottomSheet", "addInitialResolutions: called ")
            if (videoInfo?.sdLink != null && videoInfo?.sdLink != "") {
                val str = videoInfo?.sdLink!!

                val mediaLink = MediaLink()
                mediaLink.isSelected = false
                mediaLink.link = str
                mediaLink.url = URL(mediaLink.link).toString()
                mediaLink.quality = "SD"
                mediaLink.isAudio = true
                resolutionsList.add(mediaLink)
            }
            if (videoInfo?.hdLink != null && videoInfo?.hdLink != "") {
                val str2 = videoInfo?.hdLink!!
                val mediaLink2 = MediaLink()
                mediaLink2.isSelected = false
                mediaLink2.link = str2
                mediaLink2.url = URL(mediaLink2.link).toString()
                mediaLink2.quality = "HD"
                mediaLink2.isAudio = true
                resolutionsList.add(mediaLink2)
            }
        } catch (ignored: java.lang.Exception) {
        }

    }

    fun performDownloading() {
        try {
            Log.e("CHECK_AUDIO_URL", "performDownloading called")
            // With no explicit choice, the adapter's first item is used, cast to MediaLink.
            if (selectedResolution == null) {
                if (resolutionData?.items != null) {
                    val items = resolutionData?.items!!
                    if (items.size > 0) {
                        selectedResolution = resolutionData?.items!![0] as MediaLink
                    }
                }
            }
            if (selectedResolution != null) {
                Log.e("performDownloading", "selectedResoltuon $selectedResolution ")
                try {
                    // Free space is availableBlocks × blockSize on the data partition. For
                    // example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000. If the query
                    // fails the value is 0, so any positive fileSize then triggers the
                    // insufficient-storage dialog.
                    val availableBytes = try {
                        val dataDirectory = Environment.getDataDirectory()
                        val statFs = StatFs(dataDirectory.path)
                        val blockSize = statFs.blockSizeLong
                        val availableBlocks = statFs.availableBlocksLong
                        val blockCount = statFs.blockCountLong
                        val available = availableBlocks * blockSize
                        FacebookUtils.formatFileSize(available)
                        FacebookUtils.formatFileSize(blockCount * blockSize)
                        available
                    } catch (e: Exception) {
                        0L
                    }
                    Log.e("AvailableDeviceStorage", availableBytes.toString())
                    val resolution = selectedResolution
                    // The return stops the download before anything is saved or any state changes.
                    if (resolution != null && resolution.fileSize > availableBytes) {
                        FacebookUtils.runIfFragmentActive(this, DialogActionLambda.insufficientStorage)
                        return
                    }
                } catch (e: Exception) {
                }
                var extension = "mp4"
                // Any mime type containing "audio" switches the extension to mp3 and marks the
                // choice as audio. For example, "audio/mp4" gives mp3 and "video/mp4" keeps mp4.
                if (selectedResolution!!.mimeType == "audio/mp4" ||
                    selectedResolution?.mimeType?.contains("audio", false) == true
                ) {
                    Log.e("CHECK_FORMAT", "extension mp4")
                    selectedResolution?.isAudio = true
                    extension = "mp3"
                }
                Log.e("CHECK_FORMAT", "extension $extension")
                val currentTimeInMillis = System.currentTimeMillis()
                val instance = Calendar.getInstance()
                instance.timeInMillis = currentTimeInMillis
                // Calendar fields 5, 2 and 1 are DAY_OF_MONTH, MONTH and YEAR, joined by hyphens.
                // MONTH is zero-based, hence the +1.
                val date = "${instance[5]}-${instance[2] + 1}-${instance[1]}"
                // The epoch milliseconds serve as the file name, so two downloads started in the
                // same millisecond would share a name.
                val fileName = currentTimeInMillis.toString()
                val link = selectedResolution!!.link
                // Each metadata field prefers the view model's selectedVideoInfo and uses this
                // sheet's videoInfo only when the shared one is null.
                val imageUrl = if (getDownloadViewModel().selectedVideoInfo != null)
                    getDownloadViewModel().selectedVideoInfo?.imageUrl else videoInfo?.imageUrl
                val thumbnailUrl = if (getDownloadViewModel().selectedVideoInfo != null)
                    getDownloadViewModel().selectedVideoInfo?.thumbnailUrl else videoInfo?.thumbnailUrl
                val author = if (getDownloadViewModel().selectedVideoInfo != null)
                    getDownloadViewModel().selectedVideoInfo?.author else videoInfo?.author
                val postLink = if (getDownloadViewModel().selectedVideoInfo != null)
                    getDownloadViewModel().selectedVideoInfo?.postLink else videoInfo?.postLink
                val downloadItem = DownloadItem(
                    0,
                    link,
                    null,
                    imageUrl,
                    thumbnailUrl,
                    extension,
                    fileName,
                    author,
                    currentTimeInMillis,
                    date,
                    0,
                    0L,
                    0L,
                    0L,
                    "",
                    postLink
                )
                val viewModel = getDownloadViewModel()
                // Saved in the view model's scope, so the insert can finish after this sheet is
                // dismissed.
                viewModel.viewModelScope.launch { SaveDownloadItemJob(viewModel, downloadItem).run() }
                Log.e("performDownloading", "insertDatabaseDownloadItem")
                val downloadViewModel = getDownloadViewModel()
                val chosen = selectedResolution
                downloadViewModel.isAudioDownload = chosen != null && chosen.isAudio
                val isAudio = chosen?.isAudio
                // For a non-audio choice, a separate audio item is also prepared. The SD and HD
                // entries from addInitialResolutions are flagged isAudio, so they skip this step.
                if (!isAudio!!) {
                    prepareAudioDownload()
                }
                // These are cleared only after prepareAudioDownload, which still reads
                // selectedVideoInfo for the audio item's metadata.
                getDownloadViewModel().isDownloadEnabled = false
                getDownloadViewModel().selectedVideoInfo = null
                val activity = getContext() as? MainActivity
                val navHost = activity?.supportFragmentManager
                    ?.findFragmentById(R.id.main_navigation_graph) as? NavHostFragment
                // The dashboard is looked up as the nav host's first child. An empty fragment list
                // throws, and the outer catch swallows it after the item has already been saved.
                val fragment = navHost?.childFragmentManager?.fragments?.get(0)
                if (fragment is DashboardFragment) {
                    fragment.onDownloadStarted()
                }
                // The callback fires only when billing is available, with true.
                if (getBillingViewModel().isAvailable()) {
                    Log.e("CHECK_BP_SCENARIO", "Callback Invoked")
                    AppConstants.downloadCallback?.invoke(true)
                }
                Log.e("CHECK_BP_SCENARIO", "Download Started")
            } else {
                FacebookUtils.runIfFragmentActive(this, DialogActionLambda.noResolutionSelected)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Must run while the view model's selectedVideoInfo is still set, because the audio item's
     * image, thumbnail, author and post link come from it.
     */
    fun prepareAudioDownload() {
        try {
            if (selectedResolution != null) {
                // Builds a separate aac item named "tmpaudio_" plus the epoch milliseconds from
                // the view model's audioUrl. It is only stored as audioItem here; nothing
                // in this method saves it.
                val currentTimeInMillis = System.currentTimeMillis()
                val instance = Calendar.getInstance()
                instance.timeInMillis = currentTimeInMillis
                val date = "${instance[5]}-${instance[2] + 1}-${instance[1]}"
                val fileName = "tmpaudio_$currentTimeInMillis"
                val audioItem = DownloadItem(
                    0,
                    getDownloadViewModel().audioUrl,
                    null,
                    getDownloadViewModel().selectedVideoInfo?.imageUrl,
                    getDownloadViewModel().selectedVideoInfo?.thumbnailUrl,
                    "aac",
                    fileName,
                    getDownloadViewModel().selectedVideoInfo?.author,
                    currentTimeInMillis,
                    date,
                    0,
                    0L,
                    0L,
                    0L,
                    "",
                    getDownloadViewModel().selectedVideoInfo?.postLink
                )
                getDownloadViewModel().audioItem = audioItem
            } else {
                FacebookUtils.runIfFragmentActive(this, DialogActionLambda.audioSelectionMissing)
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Starts from the SD link and switches to the selected link only when that choice is flagged
     * isAudio and its quality is "HD" in any letter case. An empty string falls back to
     * fallbackLink. For example, a selected HD entry plays its own link; a null SD link with no HD
     * selection shows the aliveCheck dialog instead.
     */
    fun watchNow() {
        Log.i("ActionBottomDialog", "watchNow: ")
        try {
            var str = this.videoInfo?.sdLink
            val mediaLink = this.selectedResolution
            if (mediaLink != null && mediaLink.isAudio && mediaLink.quality.equals("HD", true)) {
                str = mediaLink.link
            }
            if (str != null) {
                proceedWatchNow(if (str == "") this.fallbackLink else str)
                return
            }
            Log.e("ActionBottomDialog", "watchNow: Something went wrong")
            FacebookUtils.runIfFragmentActive(this, DialogActionLambda.aliveCheck)
        } catch (e: Exception) {
            Log.e("ActionBottomDialog", "watchNow: " + e.stackTraceToString())
        }
    }

    /**
     * Builds a watch-only DownloadItem with extension mp4 and a date string built the same way as
     * in performDownloading. It hands the item over through sharedState.watchItem and asks the
     * dashboard to open the player. The metadata comes only from this sheet's videoInfo.
     */
    fun proceedWatchNow(str: String) {
        Log.e("proceedWatchNow", "proceedWatchNow: $str ")
        val currentTimeInMillis = System.currentTimeMillis()
        val instance = Calendar.getInstance()
        instance.timeInMillis = currentTimeInMillis
        val sb = StringBuilder()
        sb.append(instance[5])
        sb.append("-")
        sb.append(instance[2] + 1)
        sb.append("-")
        sb.append(instance[1])
        val sb2 = sb.toString()
        // The shared visibility flag is cleared before the player is opened.
        getDownloadViewModel().sheetVisible.value = false
        val str2 = this.videoInfo?.imageUrl
        val str3 = this.videoInfo?.thumbnailUrl
        val valueOf = currentTimeInMillis.toString()
        val str4 = this.videoInfo?.author
        val str5 = this.videoInfo?.postLink
        val storage = DownloadItem(
            0,
            str,
            "",
            str2,
            str3,
            "mp4",
            valueOf,
            str4,
            currentTimeInMillis,
            sb2,
            0,
            0,
            0,
            0,
            "",
            str5
        )
        sharedState.watchItem = storage
        try {
            Log.i("ActionBottomDialog", "proceedWatchNow: ")
            val activity = this.activity
            val fragClass = (activity as? MainActivity)?.supportFragmentManager?.findFragmentById(R.id.main_navigation_graph)

            // The cast throws when the nav host is missing or of another type, and the first-child
            // lookup throws on an empty list. Both are caught and logged below.
            val frag = (fragClass as NavHostFragment).childFragmentManager.fragments[0]
            if (frag is DashboardFragment) {
                frag.openVideoPlayer()
            } else {
                Log.e("ActionBottomDialog", "proceedWatchNow: not Dashboard Fragment")
            }
        } catch (e: Exception) {
            Log.e("ActionBottomDialog", "proceedWatchNow: " + e.stackTraceToString())
        }
    }

    companion object {
        const val DEFAULT_INT = 0

        @JvmStatic
        fun newInstance(): DownloadBottomSheet = DownloadBottomSheet()

        @JvmStatic
        fun checkDownloadButton(downloadBottomSheet: DownloadBottomSheet) {
            try {
                Log.e("CHECK_DOWNLOAD", "Button Check Method Called")
                val adapter = downloadBottomSheet.resolutionData
                if (adapter == null || adapter.items != null && adapter.items!!.size == 0) {
                    FacebookUtils.runIfFragmentActive(downloadBottomSheet, DialogActionLambda.fetchCheck)
                } else {
                    val browserViewModel = downloadBottomSheet.getDownloadViewModel()
                    browserViewModel.sheetVisible.value = false

                    downloadBottomSheet.getDownloadViewModel().downloadStarted.value = true
                    downloadBottomSheet.performDownloading()
                    downloadBottomSheet.dismiss()
                }
            } catch (e: Exception) {
            }

        }

        @JvmStatic
        fun retrieveUrlDetail(downloadBottomSheet: DownloadBottomSheet, str: String?): URLDetail {
            var str2 = ""
            var bitmap: Bitmap? = null
            var mediaMetadataRetriever: MediaMetadataRetriever? = null
            try {
                mediaMetadataRetriever = MediaMetadataRetriever()
                mediaMetadataRetriever.setDataSource(str, HashMap())
                bitmap = mediaMetadataRetriever.frameAtTime
                // Metadata key 9 is METADATA_KEY_DURATION, in milliseconds, which formatDuration
                // turns into display text.
                val extractMetadata = mediaMetadataRetriever.extractMetadata(9)
                if (extractMetadata != null) {
                    // If formatDuration returns null, the !! throws into the generic catch. The
                    // bitmap already read is kept, and the duration stays "".
                    str2 = FacebookUtils.formatDuration(extractMetadata)!!
                }
            } catch (e: EOFException) {
            } catch (e2: java.lang.Exception) {
            } finally {
                mediaMetadataRetriever?.release()
            }
            return URLDetail(bitmap, str2)
        }

        @JvmStatic
        fun showNativeAd(nativeAd: NativeAd?, downloadBottomSheet: DownloadBottomSheet) {
            try {
                FacebookUtils.logTest("DownloadBottomSheet showNativeAd")
                // The ad is shown through NativeAdShowLambda, and only while runIfFragmentActive
                // lets it run.
                FacebookUtils.runIfFragmentActive(downloadBottomSheet, NativeAdShowLambda(nativeAd, downloadBottomSheet))
            } catch (ignored: java.lang.Exception) {
            }
        }


        @JvmStatic
        fun showWatchNow(actionBottomDialog: DownloadBottomSheet) {
            val mutableList = actionBottomDialog.resolutionsList
            try {
                mutableList[0].isSelected = true
                actionBottomDialog.selectedResolution = mutableList[0]
                val shimmerListBinding = actionBottomDialog.binding_sheet
                shimmerListBinding?.let {
                    val textView = it.valueLabel
                    val shimmerFrameLayout = it.shimmerFooter
                    shimmerFrameLayout?.setVisibility(8)
                    textView?.setVisibility(0)
                    textView?.setText(mutableList[0].label)
                    val innerLayout = it.bottomSection
                    // Visibility 4 is INVISIBLE, so the loader section keeps its space in the
                    // layout. The footer shimmer (8, GONE) collapses.
                    innerLayout?.setVisibility(4)
                    val lottieAnimationView = it.animationView
                    lottieAnimationView?.cancelAnimation()
                }

            } catch (e: Exception) {
                Log.e("ActionBottomDialog", "watchNow: " + e.stackTraceToString())
            }

        }

    }

}
