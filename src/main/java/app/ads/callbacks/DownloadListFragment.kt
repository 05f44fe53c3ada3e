/*
 * Shows the saved-downloads list and a native ad slot, and lets the user pause, resume, play and
 * restart downloads from it. onCreateView builds the view, then onViewCreated wires the adapter,
 * the recycler and LiveData observers on the shared AdManager and the download DAO, all bound to
 * the view's lifecycle. refreshData checks on IO whether any downloads exist and, if the view is
 * shown, re-arms the ad request. handleAds either fills the slot from a global native ad that is
 * already loaded or waits for the ad manager to report a load. Views are found through a per-view
 * cache that is emptied when the view is destroyed, and both destroy callbacks release the
 * binding, ad holder, bottom sheet and global ad reference.
 */
package app.ads.callbacks

import ads.common.FacebookUtils
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import ads.callbacks.AdListener2
import ads.callbacks.DownloadListAdapter
import ads.callbacks.DownloadListener
import ads.callbacks.DownloadServiceStarter
import ads.loader.NativeAdHolder
import app.actions.ActionCallback
import app.ads.AdManager
import app.brasatro.BrowserViewModel
import app.download.work.ObserverWrapper
import com.downloader.PRDownloader
import com.fast.billingclient.billing.BillingProcessorViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ads.common.AppConstants
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.databinding.FragmentDownloadlistLayoutBinding
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.models.enums.AdPlacement
import video.downloader.save.video.social.media.utils.SharedPreferencesManager
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

class DownloadListFragment : Fragment(), AdListener2, DownloadListener {
  /**
   * Dismissed and cleared whenever the view or the fragment is torn down.
   */
  var bottomSheet: BottomSheetDialogFragment? = null
  var adapter: DownloadListAdapter? = null
  var dashboardFragment: DashboardFragment? = null
  /**
   * Set when handleAds starts waiting for an ad, so it waits only once; refreshData sets it back
   * to false when downloads exist and the view is shown.
   */
  var isAdRequestSent = false
  var isAdLoaded = false
  /**
   * Non-null only between onCreateView and onDestroyView; every use goes through ?. so callbacks
   * that arrive late do nothing once it is cleared.
   */
  var binding: FragmentDownloadlistLayoutBinding? = null
  var nativeAdController: NativeAdHolder? = null

  // Views looked up by id, kept until the view is destroyed
  val viewCache = LinkedHashMap<Int, View>()
  /**
   * Resolved through Koin while the fragment is constructed, unlike the lazy view models below.
   */
  val sharedPreferencesManager: SharedPreferencesManager = get()
  /**
   * Lazy, so the view model is resolved on first access rather than while the fragment is being
   * constructed. It is the activity's, the one the item menu reads the current item from.
   */
  val viewModel: BrowserViewModel by activityViewModel()
  /**
   * Scoped to this fragment, not the activity; its isAvailable result decides whether an ad is
   * awaited and whether the slot is shown.
   */
  val billingViewModel: BillingProcessorViewModel by viewModel()
  val tinyDb: TinyDB = get()
  val job: CompletableJob = Job()
  val logTag = "DownloadListFragment"
  /**
   * The same AdManager supplies the adapter, dashboard, bottom-sheet and renamed-video events
   * observed in onViewCreated, and receives the item to play in openVideoPlayer.
   */
  val sharedViewModel: AdManager = get()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    // attachToParent is false because the fragment manager adds the returned root to the container
    // itself.
    val root = FragmentDownloadlistLayoutBinding.inflate(inflater, container, false)
    binding = root
    return root.root
  }

  /**
   * When onDestroyView has already run, binding is null here and the view steps do nothing;
   * cancelling job happens only in this callback.
   */
  override fun onDestroy() {
    job.cancel()
    nativeAdController?.container = null
    nativeAdController = null
    adapter = null
    binding?.includedLayout?.root?.removeAllViews()
    binding?.root?.removeAllViews()
    bottomSheet?.dismiss()
    bottomSheet = null
    AppConstants.secondNativeAd = null
    sharedViewModel.renamedVideoLiveData.value = null
    binding?.includedLayout?.adMobNativeView?.destroy()
    binding = null
    super.onDestroy()
  }

  /**
   * Releases everything tied to the view; the cache is cleared last so a recreated view never
   * receives views from the old one.
   */
  override fun onDestroyView() {
    Log.i(logTag, "onDestroyView: ")
    nativeAdController?.container = null
    nativeAdController = null
    adapter = null
    binding?.includedLayout?.root?.removeAllViews()
    binding?.root?.removeAllViews()
    bottomSheet?.dismiss()
    bottomSheet = null
    // With the global ad cleared, the next handleAds call takes the request path instead of
    // reusing an ad.
    AppConstants.secondNativeAd = null
    // A new observer then gets null instead of the last renamed video again.
    sharedViewModel.renamedVideoLiveData.value = null
    binding?.includedLayout?.adMobNativeView?.destroy()
    binding = null
    super.onDestroyView()
    viewCache.clear()
  }

  override fun onPause() {
    Log.e("DownloadListFragment", "onPause")
    super.onPause()
  }

  /**
   * Refreshes before calling super and locks the activity to portrait each time the list comes
   * back to the foreground.
   */
  override fun onResume() {
    Log.e("DownloadListFragment", "onResume")
    refreshData()
    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    super.onResume()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    FacebookUtils.logTest("DownloadListFragment onViewCreated")
    // Created before the recycler block below, which installs it.
    adapter = DownloadListAdapter(this, tinyDb)
    // Every observer here uses viewLifecycleOwner, so it is removed with the view and added afresh
    // for a new view, never stacking up.
    sharedViewModel.renamedVideoLiveData.observe(
      viewLifecycleOwner,
      ObserverWrapper(10, DownloadListCallback(this, 1)),
    )
    sharedViewModel.adapterUpdateEvent.observe(viewLifecycleOwner, ObserverDispatcher2(this, 0))
    sharedViewModel.dashboardUpdateEvent.observe(viewLifecycleOwner, ObserverDispatcher2(this, 1))
    binding?.includedLayout?.let { layout ->
      layout.recycler.itemAnimator = null
      layout.recycler.adapter = adapter
      layout.recycler.layoutManager = LinearLayoutManager(activity)
      viewModel.adManager.downloadDao.getDownloadItemID().observe(
        viewLifecycleOwner,
        ObserverWrapper(10, ActionCallback(18, this, layout)),
      )
      // The empty-list icon and text start visible each time the view is created.
      layout.noListIcon.visibility = View.VISIBLE
      layout.textView.visibility = View.VISIBLE
    }
    refreshData()
    // The saved downloads, newest first, go to the adapter as long as the view lives.
    viewLifecycleOwner.lifecycleScope.launch { loadDashboardCoroutine(this@DownloadListFragment, Ref.IntRef()) }
    // One holder for the whole life of this observer, so the Int it carries lasts between
    // emissions of the download list; a new view gets a new holder.
    val removedState = Ref.IntRef()
    viewModel.adManager.downloadDao.getAllDownloads().observe(
      viewLifecycleOwner,
      ObserverWrapper(10, ActionCallback(19, removedState, this)),
    )
    sharedViewModel.dismissBottomSheetEvent.observe(viewLifecycleOwner, ObserverDispatcher2(this, 2))
    viewModel.premiumStatus.observe(viewLifecycleOwner, ObserverDispatcher2(this, 3))
  }

  fun downloadFile(downloadItem: DownloadItem) {
    try {
      // Posting runs the action later on the main thread; with no view nothing is posted and the
      // item is dropped. The try only covers the posting, not the posted action.
      view?.post { FacebookUtils.runIfFragmentActive(this, ActionCallback(17, this, downloadItem)) }
    } catch (e: Exception) {
      Log.e(logTag, "downloadFile: ${e.stackTraceToString()}")
    }
  }

  fun hideAdViews() {
    // The container may not be found, in which case only the shimmer and the native view are
    // hidden.
    findCachedViewById(R.id.downloadlist_ad_container)?.visibility = View.GONE
    binding?.includedLayout?.let { layout ->
      layout.listAd2Shimmer.visibility = View.GONE
      layout.adMobNativeView.visibility = View.GONE
    }
  }

  fun handleAds() {
    FacebookUtils.logTest("DownloadListFragment handleAds isAdRequestSent $isAdRequestSent")
    // A native ad that is already loaded is reused at once instead of waiting for a new one.
    if (AppConstants.secondNativeAd != null) {
      FacebookUtils.logTest("DownloadListFragment handleAds AppConstants.downloadListNative != null")
      findCachedViewById(R.id.downloadlist_ad_container)?.visibility = View.VISIBLE
      binding?.includedLayout?.let { layout ->
        layout.listAd2Shimmer.visibility = View.GONE
        layout.adMobNativeView.visibility = View.VISIBLE
      }
      val controller =
        NativeAdHolder(
          findCachedViewById(R.id.downloadlist_ad_container) as ConstraintLayout,
          context?.getString(R.string.admob_Download_Screen_Native)!!,
          AdPlacement.Download_Screen_Native,
          this,
        )
      nativeAdController = controller
      controller.populateNativeAd(AppConstants.secondNativeAd!!)
    } else {
      if (!isAdRequestSent) {
        // Set before the try, so a failed attempt still blocks repeats until refreshData clears
        // the flag.
        isAdRequestSent = true
        try {
          FacebookUtils.logTest("DownloadListFragment callDownloadListAd")
          // When isAvailable is true no ad is awaited and the slot stays as it is.
          if (!billingViewModel.isAvailable()) {
            viewModel.adManager.adLoaded.observe(viewLifecycleOwner, ObserverDispatcher2(this, 4))
          }
        } catch (ignore: Exception) {}
      }
    }
  }

  override fun onAdLoaded(ad: Any) {
    try {
      // Returns early once the binding is gone, so ad callbacks after onDestroyView change
      // nothing.
      val layout = binding?.includedLayout ?: return
      // The slot is shown only if its container is found and isAvailable is false; in every other
      // case it is hidden.
      if (findCachedViewById(R.id.downloadlist_ad_container) != null &&
        layout.adMobNativeView != null && !billingViewModel.isAvailable()
      ) {
        findCachedViewById(R.id.downloadlist_ad_container)?.visibility = View.VISIBLE
        layout.listAd2Shimmer.visibility = View.GONE
        layout.adMobNativeView.visibility = View.VISIBLE
      } else {
        hideAdViews()
      }
    } catch (ignore: Exception) {}
  }

  override fun onNoAdAvailable() {
    try {
      val layout = binding?.includedLayout ?: return
      // Hides the slot only when its container is found; otherwise the views stay as they are.
      if (findCachedViewById(R.id.downloadlist_ad_container) != null && layout.adMobNativeView != null) {
        hideAdViews()
      }
    } catch (ignore: Exception) {}
  }

  /**
   * A null filename throws at the first step, before the status is touched, and the catch leaves
   * the item and the transfer unchanged.
   */
  override fun pauseDownload(downloadItem: DownloadItem) {
    Log.e("CHECK_CLICK", "pauseDownloading triggered")
    try {
      val uniqueId = downloadItem.filename!!
      Log.e("work_manager", "Unique::$uniqueId")
      // Status 2 is stored in the database before the transfer is paused.
      downloadItem.status = 2
      viewModel.adManager.downloadDao.updateDownloadStatus(downloadItem.downloadId.toString())
      viewModel.adManager.downloadDao.updateItem(downloadItem)
      PRDownloader.pause(downloadItem.downloadId.toInt())
      Log.e("CHECK_CLICK", "paused downloading")
    } catch (e: Exception) {
      Log.e("CHECK_CLICK", "fail to pause downloading ${e.message}")
    }
  }

  /**
   * Stores status 0, flags the item, resumes the transfer and, when progress allows, restarts the
   * download service for the given list position.
   */
  override fun resumeDownload(downloadItem: DownloadItem, position: Int) {
    Log.e("CHECK_CLICK", "resumeDownloading triggered")
    val downloadValueContentValues =
      ContentValues().apply { put("control", 1) }
    try {
      downloadItem.status = 0
      viewModel.adManager.downloadDao.updateItem(downloadItem)
      viewModel.adManager.downloadDao.updateDownloadFlag(downloadItem.id)
      PRDownloader.resume(downloadItem.downloadId.toInt())
      // Status was just set to 0, so only progress decides: progress 40 of total 100 starts the
      // service, while 100 of 100 does not.
      if (
        downloadItem.status.toString() != "1" &&
          downloadItem.status.toString() != "2" &&
          downloadItem.progress < downloadItem.total
      ) {
        Log.e("CHECK_CLICK", "Yeah shouldStartDownloadService")
        startDownloadService(downloadItem, position)
      }
      Log.e("CHECK_CLICK", "Resume downloading")
    } catch (e: Exception) {
      Log.e("CHECK_CLICK", "Failed to resume downloading ${e.message}")
      FacebookUtils.logTest(e.stackTraceToString())
    }
  }

  /**
   * Runs on the fragment's lifecycle scope, not the view's, so it can finish after the view is
   * gone; then binding is null, the isShown check fails and nothing changes.
   */
  fun refreshData() {
    Log.e("DownloadListFragment", "refreshDataOnAdapter")
    var isFilesAvailable = false
    lifecycleScope.launch(Dispatchers.Main) {
      // The query runs on the IO dispatcher; the flag it sets is read only after withContext
      // returns, back on the main thread.
      withContext(Dispatchers.IO) {
        val failFiles = viewModel.adManager.downloadDao.getDownloads()
        isFilesAvailable = failFiles.isNotEmpty()
      }
      if (binding?.root?.isShown == true) {
        if (isFilesAvailable) {
          // Existing downloads let handleAds wait for an ad again, and the native view replaces
          // the shimmer.
          isAdRequestSent = false
          binding?.includedLayout?.let {
            it.listAd2Shimmer.visibility = View.GONE
            it.adMobNativeView.visibility = View.VISIBLE
          }
        }
      }
    }
  }

  /**
   * The chosen item reaches the player through the shared AdManager, not the intent; both intent
   * extras are false.
   */
  override fun openVideoPlayer(position: DownloadItem) {
    try {
      sharedViewModel.adConfig = position
      sharedViewModel.openPlayerEvent.value = true
      // With no activity the event is still set but no player is started.
      if (activity != null) {
        val intent = Intent(activity, VideoPlayerActivity::class.java)
        intent.putExtra("IsFromNotification", false)
        intent.putExtra("isFromAllVideosTab", false)
        startActivity(intent)
      }
    } catch (e: IllegalStateException) {
      Log.e("CHECK_EXCEPTION", "Failed to saveSendModel ${e.message}")
    }
  }

  /**
   * Hands the item and its list index to runIfFragmentActive with a DownloadServiceStarter; any
   * exception thrown while doing so is logged with the item id.
   */
  fun startDownloadService(position: DownloadItem, refresh: Int) {
    try {
      Log.e("CHECK_CLICK", "Try Download for item: $refresh")
      FacebookUtils.runIfFragmentActive(this, DownloadServiceStarter(position, refresh, this))
    } catch (e: Exception) {
      Log.e(
        "CHECK_EXCEPTION",
        "Try Download Fails for item: ${position.id} - ${e.message}",
      )
    }
  }

  /**
   * Looks in the cache first and searches the view only on a miss. A miss with no view or no
   * matching id returns null and is not cached, so a later call can still find it; a first call
   * for the ad container stores it and a second returns it without a search.
   */
  fun findCachedViewById(id: Int): View? {
    var cached = viewCache[id]
    if (cached == null) {
      cached = view?.findViewById(id) ?: return null
      viewCache[id] = cached
    }
    return cached
  }

  companion object {
    const val ZERO_VALUE = 0
  }
}
