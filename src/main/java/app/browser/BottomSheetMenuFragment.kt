/*
 * Shows a bottom-sheet menu of actions for one downloaded item, built from a layout whose child
 * views are found by id and packed into a binding object. onCreateView builds the binding, then
 * onViewCreated fills it from the activity view model's currentItem and currentIndex and wires
 * each row to a click handler carrying a numeric code. Two MediaStore lookups turn a file path
 * into a content Uri for audio or video, and the companion helpers expose them to outside code.
 * The delete launcher's result and postUpdate both post a refresh onto the sheet's view. The
 * binding is cleared in onDestroyView and onDestroy, so any code that uses it must accept null.
 */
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
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.activity.result.contract.ActivityResultContracts
import androidx.viewbinding.ViewBindings
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import ads.common.AppConstants
import app.ads.AdManager
import app.brasatro.BrowserViewModel
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.databinding.BottomSheetMenuLayoutBinding
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.utils.SharedPreferencesManager
import video.downloader.save.video.social.media.view.activities.MainActivity

class BottomSheetMenuFragment : BottomSheetDialogFragment(), View.OnClickListener {

    companion object {
        /**
         * Shared across all instances: any sheet's onDestroyView dismisses whatever sheet is
         * stored here and resets it to null.
         */
        var currentSheet: BottomSheetMenuFragment? = null

        /**
         * Forward to the instance's internal lookups so code outside the class can resolve a path
         * through a given sheet's activity.
         */
        fun findAudioUri(sheet: BottomSheetMenuFragment, path: String): Uri? = sheet.checkDeleteAudio(path)
        fun findVideoUri(sheet: BottomSheetMenuFragment, path: String): Uri? = sheet.checkDelete(path)
        fun postUpdate(sheet: BottomSheetMenuFragment) = sheet.postUpdate()
    }

    private val entries = LinkedHashMap<Any, Any>()
    /**
     * Copied from the view model by updateDetails, so it is null until that first succeeds.
     */
    internal var videoItem: DownloadItem? = null
    /**
     * Resolved by Koin on first access, which needs the fragment attached to its activity.
     */
    internal val preferences: SharedPreferencesManager by inject()
    internal val viewModel: AdManager by inject()
    internal var position: Int = 0
    /**
     * Set only when onCreateView finds every child view; null before that and after the view or
     * fragment is destroyed.
     */
    internal var binding: BottomSheetMenuLayoutBinding? = null
    /** The activity's view model, the one the downloads list writes currentItem into. */
    private val settingsLazy = activityViewModel<BrowserViewModel>()
    private val dbLazy = inject<TinyDB>()

    /**
     * activityViewModel scopes the view model to the host activity, so values the list writes
     * there are the ones read here.
     */
    fun getSettings(): BrowserViewModel = settingsLazy.value
    fun getDb(): TinyDB = dbLazy.value

    /**
     * registerForActivityResult has to run while the fragment is being created, which is why it is
     * a property initializer; a launched IntentSender reports its result code to
     * onDeleteLauncherResult.
     */
    internal val deleteLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result -> onDeleteLauncherResult(result.resultCode) }

    /**
     * OK and every other result code post the same refresh, so a cancelled request still updates
     * the sheet.
     */
    private fun onDeleteLauncherResult(result: Int) {
        if (result == android.app.Activity.RESULT_OK) {
            postUpdate()
        } else {
            postUpdate()
        }
    }

    /**
     * view is null before onCreateView and after onDestroyView, and then nothing is posted;
     * otherwise the task runs later on the main thread.
     */
    internal fun postUpdate() {
        view?.post(SheetViewRunnable(this, 0))
    }

    // Looks up the MediaStore entry of the file and returns its content Uri, or null if not found
    @SuppressLint("Range")
    internal fun checkDeleteAudio(videoUrl: String): Uri? {
        // Any exception, including the !! on the resolver of a detached fragment, is logged and
        // turns into a null result.
        try {
            val path = File(videoUrl)
            FacebookUtils.logTest("checkDelete- $path")
            // Returns null without querying MediaStore when the file is not on disk.
            if (path.exists()) {
                val contentResolver: ContentResolver = activity?.contentResolver!!
                // Matches only rows whose DATA column equals the absolute path exactly, e.g.
                // /storage/emulated/0/Music/a.mp3 matches a row stored under that same string.
                val selection = MediaStore.Audio.Media.DATA + "=?"
                val selectionArgs = arrayOf(path.absolutePath)
                val projection = arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA)
                val query: Cursor? = contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null
                )
                // use closes the cursor even when the method returns from inside the loop; the
                // first matching row wins and later rows for the same path are never read.
                query?.use {
                    while (it.moveToNext()) {
                        // _ID is read as text and parsed to Long; id 42 yields the audio
                        // collection Uri with /42 appended.
                        val id = it.getString(it.getColumnIndex(MediaStore.Audio.Media._ID)).toLong()
                        FacebookUtils.logTest("checkFileID- $id")
                        try {
                            val contentUri = ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id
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
        } catch (e: java.lang.Exception) {
            FacebookUtils.logTest("checkDeleteExxxx- $e")
        }
        // Reached when the file is missing, when no row matches, or after a caught exception.
        return null
    }

    @SuppressLint("Range")
    internal fun checkDelete(videoUrl: String): Uri? {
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
                query?.use {
                    while (it.moveToNext()) {
                        // As in the audio lookup, the first row's id is appended to the video
                        // collection Uri and returned.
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
     * Reads the selection from the shared view model and reshapes the rows for it; a null
     * currentItem throws at the !! and the catch leaves every view as it was.
     */
    fun updateDetails() {
        try {
            videoItem = getSettings().currentItem!!
            // Only reached when currentItem is non-null, so position and videoItem always change
            // together.
            position = getSettings().currentIndex

            // With no binding, only videoItem and position are updated.
            binding?.let { binding ->

                val secondaryContainer = binding.deleteItemCompleted
                // Only an exact empty link hides the copy-link row; a null link leaves it visible.
                if (videoItem?.postLink == "") {
                    binding.copyLinkItem.visibility = GONE
                }

                // Status 1 shows the completed-delete row and hides the in-progress one; every
                // other status hides the completed-delete row and the four action rows instead.
                if (videoItem?.status == 1) {
                    secondaryContainer.visibility = VISIBLE
                    binding.deleteItem.visibility = GONE
                } else {
                    binding.shareItem.visibility = GONE
                    binding.repostItem.visibility = GONE
                    binding.renameItem.visibility = GONE
                    binding.playNowItem.visibility = GONE
                    secondaryContainer.visibility = GONE
                }

                // Nullable parts are concatenated as text, so a filename clip with a null ext
                // shows as clip.null.
                val name = videoItem?.filename + "." + videoItem?.ext
                binding.videoName.text = name
            }
        } catch (ignored: java.lang.Exception) {
        }
    }

    /**
     * Runs after the dialog exists, so its window attributes can take the sheet's animation style.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val animations = dialog?.window?.attributes
        animations?.windowAnimations = R.style.BottomSheetAnimation
    }

    /**
     * Dismisses the sheet for any view passed in; exceptions from dismiss are dropped.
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
     * Both branches build the same BottomSheetDialog from requireContext, which throws if the
     * fragment has no context.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return if (context == null) {
            val ctx = requireContext()
            BottomSheetDialog(ctx)
        } else {
            val ctx = requireContext()
            BottomSheetDialog(ctx)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the root must be a ConstraintLayout or the
        // cast throws.
        val view = inflater.inflate(R.layout.bottom_sheet_menu_layout, container, false)
        val layout = view as ConstraintLayout
        // Id of the child view currently being looked up, reported if it is missing
        var missingId = R.id.close_bottom_sheet
        // Each lookup stores its id in missingId before searching and leaves the block on null, so
        // the code after the block knows which view was absent.
        run {
            val closeBottomSheet =
                ViewBindings.findChildViewById<View>(view, R.id.close_bottom_sheet) as ImageView? ?: return@run
            missingId = R.id.copy_link_icon
            val copyLinkIcon =
                ViewBindings.findChildViewById<View>(view, R.id.copy_link_icon) as ImageView? ?: return@run
            missingId = R.id.copy_link_item
            val copyLinkItem =
                ViewBindings.findChildViewById<View>(view, R.id.copy_link_item) as ConstraintLayout? ?: return@run
            missingId = R.id.delete_icon
            val deleteIcon =
                ViewBindings.findChildViewById<View>(view, R.id.delete_icon) as ImageView? ?: return@run
            missingId = R.id.delete_icon_completed
            val deleteIconCompleted =
                ViewBindings.findChildViewById<View>(view, R.id.delete_icon_completed) as ImageView? ?: return@run
            missingId = R.id.delete_item
            val deleteItem =
                ViewBindings.findChildViewById<View>(view, R.id.delete_item) as ConstraintLayout? ?: return@run
            missingId = R.id.delete_item_completed
            val deleteItemCompleted =
                ViewBindings.findChildViewById<View>(view, R.id.delete_item_completed) as ConstraintLayout? ?: return@run
            missingId = R.id.line
            val line =
                ViewBindings.findChildViewById<View>(view, R.id.line) ?: return@run
            missingId = R.id.play_now_icon
            val playNowIcon =
                ViewBindings.findChildViewById<View>(view, R.id.play_now_icon) as ImageView? ?: return@run
            missingId = R.id.play_now_item
            val playNowItem =
                ViewBindings.findChildViewById<View>(view, R.id.play_now_item) as ConstraintLayout? ?: return@run
            missingId = R.id.rename_icon
            val renameIcon =
                ViewBindings.findChildViewById<View>(view, R.id.rename_icon) as ImageView? ?: return@run
            missingId = R.id.rename_item
            val renameItem =
                ViewBindings.findChildViewById<View>(view, R.id.rename_item) as ConstraintLayout? ?: return@run
            missingId = R.id.repost_icon
            val repostIcon =
                ViewBindings.findChildViewById<View>(view, R.id.repost_icon) as ImageView? ?: return@run
            missingId = R.id.repost_item
            val repostItem =
                ViewBindings.findChildViewById<View>(view, R.id.repost_item) as ConstraintLayout? ?: return@run
            missingId = R.id.share_icon
            val shareIcon =
                ViewBindings.findChildViewById<View>(view, R.id.share_icon) as ImageView? ?: return@run
            missingId = R.id.share_item
            val shareItem =
                ViewBindings.findChildViewById<View>(view, R.id.share_item) as ConstraintLayout? ?: return@run
            missingId = R.id.video_name
            val videoName =
                ViewBindings.findChildViewById<View>(view, R.id.video_name) as TextView? ?: return@run
            // Arguments follow the binding constructor's order; swapping two views of the same
            // type would still compile but bind the wrong rows.
            binding = BottomSheetMenuLayoutBinding(
                layout, closeBottomSheet, copyLinkIcon,
                copyLinkItem, deleteIcon, deleteIconCompleted, deleteItem, deleteItemCompleted,
                line, playNowIcon, playNowItem, renameIcon, renameItem,
                repostIcon, repostItem, shareIcon, shareItem, videoName
            )
            // Returns from onCreateView directly out of the run block, so the throw below runs
            // only after a failed lookup.
            return layout
        }
        // getResourceName gives the full resource name of the missing id, e.g. the video_name
        // entry, for the exception message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Clears the binding again for the case where onDestroyView did not run; removeAllViews
     * detaches the rows from the root.
     */
    override fun onDestroy() {
        binding?.root?.removeAllViews()
        binding = null
        super.onDestroy()
    }

    /**
     * Dismisses the shared currentSheet, whichever instance it holds, before this sheet drops its
     * own views and entries.
     */
    override fun onDestroyView() {
        currentSheet?.dismiss()
        currentSheet = null
        binding?.root?.removeAllViews()
        binding = null
        super.onDestroyView()
        entries.clear()
    }

    /**
     * Fills the rows first, then attaches click handlers; both need the binding from onCreateView,
     * and an exception from either leaves the sheet partly set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            updateDetails()
            bindClickListeners()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Adds the sheet through its own transaction with commitAllowingStateLoss, so showing it after
     * the host saved state does not throw, but the sheet may be lost on restore; other failures
     * are printed and the sheet is not shown.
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
            // Without a binding no listener is set and clicks on the rows do nothing.
            binding?.apply {
                // Each code tells DialogActionHandler which row was tapped.
                FacebookUtils.setSafeClickListener(closeBottomSheet, DialogActionHandler(this@BottomSheetMenuFragment, 0))
                FacebookUtils.setSafeClickListener(copyLinkItem, DialogActionHandler(this@BottomSheetMenuFragment, 2))
                FacebookUtils.setSafeClickListener(renameItem, DialogActionHandler(this@BottomSheetMenuFragment, 3))
                FacebookUtils.setSafeClickListener(playNowItem, DialogActionHandler(this@BottomSheetMenuFragment, 5))
                FacebookUtils.setSafeClickListener(shareItem, DialogActionHandler(this@BottomSheetMenuFragment, 7))
                FacebookUtils.setSafeClickListener(repostItem, DialogActionHandler(this@BottomSheetMenuFragment, 9))
                FacebookUtils.setSafeClickListener(deleteItem, DialogActionHandler(this@BottomSheetMenuFragment, 10))
                FacebookUtils.setSafeClickListener(deleteItemCompleted, DialogActionHandler(this@BottomSheetMenuFragment, 12))
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Removes one id from the stored in-progress list and writes the list back even when the id
     * was absent, so a missing key becomes a stored empty list.
     */
    fun removePendingDownload(downloadId: Long) {
        val filterDownloadId = getDb().getPendingDownloads(AppConstants.inProgressDownloadsKey) ?: ArrayList()
        if (filterDownloadId.contains(downloadId)) {
            filterDownloadId.remove(downloadId)
        }
        getDb().putPendingDownloads(AppConstants.inProgressDownloadsKey, filterDownloadId)

        // The badge check reads the list through the activity's own store rather than getDb(), and
        // runs only when the host is a MainActivity.
        val mainActivity = activity as? MainActivity
        if (mainActivity != null) {
            try {
                val pendingDownloads = mainActivity.tinyDB.getPendingDownloads(
                    AppConstants.inProgressDownloadsKey
                )
                // A null list counts as not empty, so the badge is hidden only for an empty list
                // while the dashboard's current page index is 1.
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
