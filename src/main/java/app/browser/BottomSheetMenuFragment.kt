package app.browser

import ads.common.FacebookUtils
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.RecoverableSecurityException
import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.w1_2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.util.ViewUtils
import app.contracts.DeleteRequestContract
import ads.common.AppConstants
import app.ads.AdManager
import app.binding.MainLayoutBinding
import app.handlers.TinyDbLazy
import app.brasatro.BrowserViewModel
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.utils.SharedPreferencesManager
import video.downloader.save.video.social.media.view.activities.MainActivity

/**
 * Menu sheet for the current download item; the item and its index are read from BrowserViewModel
 * each time updateDetails runs.
 */
class BottomSheetMenuFragment : BottomSheetDialogFragment(), View.OnClickListener {

    companion object {
        /**
         * Set elsewhere; onDestroyView dismisses this sheet and clears the field, so at most one
         * reference is kept.
         */
        var currentSheet: BottomSheetMenuFragment? = null
    }

    private val entries = LinkedHashMap<Any, Any>()
    private var videoItem: DownloadItem? = null
    private val preferences: SharedPreferencesManager =
        com.bumptech.glide.d_2.q(this).b.b(null, SharedPreferencesManager::class) as SharedPreferencesManager
    private val viewModel: AdManager =
        com.bumptech.glide.d_2.q(this).b.b(null, AdManager::class) as AdManager
    private var position: Int = 0
    private var binding: MainLayoutBinding? = null
    private val settingsLazy =
        ViewUtils.createLazy(ViewModelLayoutFactory(this, w1_2(4, this), 2))
    private val dbLazy = ViewUtils.createLazy(TinyDbLazy(this, 3))

    fun getSettings(): BrowserViewModel = settingsLazy.value as BrowserViewModel
    fun getDb(): TinyDB = dbLazy.value as TinyDB

    private val deleteLauncher = registerForActivityResult(
        DeleteRequestContract()
    ) { result -> onDeleteLauncherResult(result) }

    /**
     * Both outcomes post the same update, so a denied or cancelled delete request still refreshes
     * the sheet.
     */
    private fun onDeleteLauncherResult(result: DeleteActionResult?) {
        if (result != null && result.result) {
            postUpdate()
        } else {
            postUpdate()
        }
    }

    private fun postUpdate() {
        // Runs after the current frame; when the view is already gone, nothing is posted.
        view?.post(SheetViewRunnable(this, 0))
    }

    // Looks up the MediaStore entry of the file and returns its content Uri, or null if not found
    @SuppressLint("Range")
    private fun checkDeleteAudio(videoUrl: String): Uri? {
        try {
            val path = File(videoUrl)
            FacebookUtils.logTest("checkDelete- $path")
            if (path.exists()) {
                // The !! throws when the fragment is detached; the outer catch turns that into a
                // null result.
                val contentResolver: ContentResolver = activity?.contentResolver!!
                val selection = MediaStore.Audio.Media.DATA + "=?"
                val selectionArgs = arrayOf(path.absolutePath)
                val projection = arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA)
                val query: Cursor? = contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null
                )
                query?.let {
                    while (it.moveToNext()) {
                        // The id column is read as text and parsed, so a non-numeric value throws
                        // and also ends in null.
                        val id = it.getString(it.getColumnIndex(MediaStore.Audio.Media._ID)).toLong()
                        FacebookUtils.logTest("checkFileID- $id")
                        try {
                            val contentUri = ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id
                            )
                            // Only the first matching row is used; any further rows with the same
                            // path are ignored.
                            return contentUri
                        } catch (e: SecurityException) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                val recoverableSecurityException = e as? RecoverableSecurityException ?: throw e
                                recoverableSecurityException.userAction.actionIntent.intentSender
                            } else {
                                throw e
                            }
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            FacebookUtils.logTest("checkDeleteExxxx- $e")
        }
        return null
    }

    @SuppressLint("Range")
    private fun checkDelete(videoUrl: String): Uri? {
        try {
            val path = File(videoUrl)
            FacebookUtils.logTest("checkDelete- $path")
            if (path.exists()) {
                val contentResolver: ContentResolver = activity?.contentResolver!!
                val selection = MediaStore.Video.Media.DATA + "=?"
                val selectionArgs = arrayOf(path.absolutePath)
                val projection = arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA)
                val query: Cursor? = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null
                )
                query?.let {
                    while (it.moveToNext()) {
                        val id = it.getString(it.getColumnIndex(MediaStore.Video.Media._ID)).toLong()
                        FacebookUtils.logTest("checkFileID- $id")
                        try {
                            val contentUri = ContentUris.withAppendedId(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id
                            )
                            return contentUri
                        } catch (e: SecurityException) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                val recoverableSecurityException = e as? RecoverableSecurityException ?: throw e
                                recoverableSecurityException.userAction.actionIntent.intentSender
                            } else {
                                throw e
                            }
                        }
                    }
                }
            }
        } catch (ignored: java.lang.Exception) {}
        return null
    }

    /**
     * Any failure, including a null currentItem, is swallowed and leaves the views as they were;
     * with no binding nothing changes.
     */
    fun updateDetails() {
        try {
            videoItem = getSettings().currentItem!!
            position = getSettings().currentIndex

            binding?.let { binding ->

                val secondaryContainer = binding.secondaryContainer
                // Only an exact empty link hides the header; a null link leaves it visible.
                if (videoItem?.postLink == "") {
                    binding.headerLayout?.visibility = GONE
                }

                // Status 1 shows the secondary container and hides the root view; every other
                // status hides the secondary container and the four action rows instead.
                if (videoItem?.status == 1) {
                    secondaryContainer?.visibility = VISIBLE
                    binding.rootView?.visibility = GONE
                } else {
                    binding.appBarSlot?.visibility = GONE
                    binding.appBarLayout?.visibility = GONE
                    binding.tabContainer?.visibility = GONE
                    binding.toolbarHolder?.visibility = GONE
                    secondaryContainer?.visibility = GONE
                }

                // Kotlin prints a null field as "null", so filename "clip" and ext "mp4" give
                // "clip.mp4", and a missing ext gives "clip.null".
                val name = videoItem?.filename + "." + videoItem?.ext
                binding.titleText?.text = name
            }
        } catch (ignored: java.lang.Exception) {
        }
    }

    /**
     * The window exists only once the dialog is created, so the animation style is applied here
     * rather than earlier.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val animations = dialog?.window?.attributes
        animations?.windowAnimations = R.style.BottomSheetAnimation
    }

    /**
     * Every click closes the sheet; the clicked view does not change the outcome.
     */
    override fun onClick(view: View) {
        try {
            if (view is TextView) {
                view as TextView
            }
            dismiss()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Both branches build the same BottomSheetDialog from requireContext().
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog? {
        return if (context == null) {
            val ctx = requireContext()
            ctx?.let { BottomSheetDialog(it) }
        } else {
            val ctx = requireContext()
            ctx?.let { BottomSheetDialog(it) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.bottom_sheet_menu_layout, container, false)
        val layout = view as ConstraintLayout
        // Id of the child view currently being looked up, reported if it is missing
        var missingId = R.id.close_bottom_sheet
        // Each lookup updates missingId before searching, so a null result leaves the block via
        // return@run with that id, and the code after the block reports it. The binding is built
        // and the layout returned only when all 17 views are found.
        run {
            val closeBottomSheet =
                ViewUtils.findChildViewById(R.id.close_bottom_sheet, view) as ImageView? ?: return@run
            missingId = R.id.copy_link_icon
            val copyLinkIcon =
                ViewUtils.findChildViewById(R.id.copy_link_icon, view) as ImageView? ?: return@run
            missingId = R.id.copy_link_item
            val copyLinkItem =
                ViewUtils.findChildViewById(R.id.copy_link_item, view) as ConstraintLayout? ?: return@run
            missingId = R.id.delete_icon
            val deleteIcon =
                ViewUtils.findChildViewById(R.id.delete_icon, view) as ImageView? ?: return@run
            missingId = R.id.delete_icon_completed
            val deleteIconCompleted =
                ViewUtils.findChildViewById(R.id.delete_icon_completed, view) as ImageView? ?: return@run
            missingId = R.id.delete_item
            val deleteItem =
                ViewUtils.findChildViewById(R.id.delete_item, view) as ConstraintLayout? ?: return@run
            missingId = R.id.delete_item_completed
            val deleteItemCompleted =
                ViewUtils.findChildViewById(R.id.delete_item_completed, view) as ConstraintLayout? ?: return@run
            missingId = com.ironsource.sdk.mediation.R.id.line
            val line =
                ViewUtils.findChildViewById(com.ironsource.sdk.mediation.R.id.line, view) ?: return@run
            missingId = R.id.play_now_icon
            val playNowIcon =
                ViewUtils.findChildViewById(R.id.play_now_icon, view) as ImageView? ?: return@run
            missingId = R.id.play_now_item
            val playNowItem =
                ViewUtils.findChildViewById(R.id.play_now_item, view) as ConstraintLayout? ?: return@run
            missingId = R.id.rename_icon
            val renameIcon =
                ViewUtils.findChildViewById(R.id.rename_icon, view) as ImageView? ?: return@run
            missingId = R.id.rename_item
            val renameItem =
                ViewUtils.findChildViewById(R.id.rename_item, view) as ConstraintLayout? ?: return@run
            missingId = R.id.repost_icon
            val repostIcon =
                ViewUtils.findChildViewById(R.id.repost_icon, view) as ImageView? ?: return@run
            missingId = R.id.repost_item
            val repostItem =
                ViewUtils.findChildViewById(R.id.repost_item, view) as ConstraintLayout? ?: return@run
            missingId = R.id.share_icon
            val shareIcon =
                ViewUtils.findChildViewById(R.id.share_icon, view) as ImageView? ?: return@run
            missingId = R.id.share_item
            val shareItem =
                ViewUtils.findChildViewById(R.id.share_item, view) as ConstraintLayout? ?: return@run
            missingId = R.id.video_name
            val videoName =
                ViewUtils.findChildViewById(R.id.video_name, view) as TextView? ?: return@run
            // The layout is passed both as root and as the container; the arguments follow the
            // constructor's order.
            binding = MainLayoutBinding(
                layout, layout, closeBottomSheet, copyLinkIcon,
                copyLinkItem, deleteIcon, deleteIconCompleted, deleteItem, deleteItemCompleted,
                line, playNowIcon, playNowItem, renameIcon, renameItem,
                repostIcon, repostItem, shareIcon, shareItem, videoName
            )
            return layout
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroy() {
        // Also cleared in onDestroyView; repeating it here covers a destroy without a prior view
        // teardown.
        binding?.footerLayout?.removeAllViews()
        binding = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Closing this sheet's view also closes the shared sheet and clears it.
        currentSheet?.dismiss()
        currentSheet = null
        binding?.footerLayout?.removeAllViews()
        binding = null
        super.onDestroyView()
        // Runs after super, once the view teardown is done.
        entries.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Errors are swallowed so the sheet still appears, even if its details or listeners could
        // not be set.
        try {
            updateDetails()
            bindClickListeners()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Adds the fragment directly instead of using the default show. commitAllowingStateLoss does
     * not throw after state is saved, but the sheet may be missing after a restore.
     */
    override fun show(fragment: FragmentManager, tag: String?) {
        try {
            Log.e("DownloadListFragment", "showBottomSheet show")
            val transaction: FragmentTransaction = fragment.beginTransaction()
            transaction.add(this, tag)
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun bindClickListeners() {
        try {
            binding?.apply {
                // Each code tells MenuClickAction which row was tapped; views that are null get no
                // listener.
                iconImage?.let { FacebookUtils.setSafeClickListener(it, MenuClickAction(this@BottomSheetMenuFragment, 0)) }
                headerLayout?.let { FacebookUtils.setSafeClickListener(it, MenuClickAction(this@BottomSheetMenuFragment, 2)) }
                tabContainer?.let { FacebookUtils.setSafeClickListener(it, MenuClickAction(this@BottomSheetMenuFragment, 3)) }
                toolbarHolder?.let { FacebookUtils.setSafeClickListener(it, MenuClickAction(this@BottomSheetMenuFragment, 5)) }
                appBarSlot?.let { FacebookUtils.setSafeClickListener(it, MenuClickAction(this@BottomSheetMenuFragment, 7)) }
                appBarLayout?.let { FacebookUtils.setSafeClickListener(it, MenuClickAction(this@BottomSheetMenuFragment, 9)) }
                rootView?.let { FacebookUtils.setSafeClickListener(it, MenuClickAction(this@BottomSheetMenuFragment, 10)) }
                secondaryContainer?.let { FacebookUtils.setSafeClickListener(it, MenuClickAction(this@BottomSheetMenuFragment, 12)) }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Removes the id from the list under inProgressDownloadsKey and writes the list back; a
     * missing list is stored as empty.
     */
    fun removePendingDownload(downloadId: Long) {
        val filterDownloadId = getDb().getPendingDownloads(AppConstants.inProgressDownloadsKey) ?: ArrayList()
        if (filterDownloadId.contains(downloadId)) {
            filterDownloadId.remove(downloadId)
        }
        getDb().putPendingDownloads(AppConstants.inProgressDownloadsKey, filterDownloadId)

        val mainActivity = activity as? MainActivity
        if (mainActivity != null) {
            try {
                // Rereads the list through the activity's own TinyDB, not getDb().
                val pendingDownloads = mainActivity.getTinyDB()?.getPendingDownloads(
                    AppConstants.inProgressDownloadsKey
                )
                // The badge is hidden only when no pending downloads remain and the dashboard
                // shows page index 1.
                if (pendingDownloads != null && pendingDownloads.size == 0) {
                    val fragment = mainActivity.getDashboardFragment()
                    if ((fragment?.getCurrentPageIndex()) == 1) {
                        mainActivity.getDashboardFragment()?.hideDownloadsBadge()
                    }
                }
            } catch (ignored: Exception) {}
        }
    }
}
