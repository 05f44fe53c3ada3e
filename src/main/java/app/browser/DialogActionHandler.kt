/*
 * Carries out one entry of a download item's bottom-sheet menu on the sheet's current item
 * (videoItem) and its view model. invoke picks, by the action code, whether its argument is cast
 * to a View (onViewClick) or an Activity (performActivityAction). Many entries either dismiss the
 * sheet or post a DeleteDialogRunnable, with its own code, onto the sheet's root view. Deleting on
 * API 30 and higher looks up the file's MediaStore uri and launches a system delete request
 * through the sheet's deleteLauncher. Below API 30 it shows a confirmation helper or deletes the
 * file directly.
 */
package app.browser

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentResolver
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.IntentSenderRequest

import ads.common.ClearClickListener
import ads.common.ClickHandler
import ads.common.FacebookUtils
import ads.common.NameInputFilter
import ads.common.RenameClickListener
import ads.common.SearchTextWatcher
import app.actions.ActionCallback
import app.actions.RenameCallback
import app.ads.AdManager
import kotlin.jvm.internal.Lambda

import java.io.File
import java.util.ArrayList

import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

/**
 * Handles one entry of the download item menu; [action] selects which entry.
 * Even-numbered and view-based entries receive the clicked [View], the others an [Activity].
 */
class DialogActionHandler(
    val dialog: BottomSheetMenuFragment,
    val action: Int,
) : Lambda<Any>(1), (Any?) -> Any {
    /**
     * Actions 1, 4, 6, 8 and 11 cast the argument to Activity, and every other code, unknown ones
     * included, casts it to View. A caller passing the other type gets a ClassCastException. The
     * result is always Unit.
     */
    override fun invoke(o: Any?): Any {
        when (this.action) {
            0 -> {
                this.onViewClick(o as View)
            }
            1 -> {
                this.performActivityAction(o as Activity)
            }
            2 -> {
                this.onViewClick(o as View)
            }
            3 -> {
                this.onViewClick(o as View)
            }
            4 -> {
                this.performActivityAction(o as Activity)
            }
            5 -> {
                this.onViewClick(o as View)
            }
            6 -> {
                this.performActivityAction(o as Activity)
            }
            7 -> {
                this.onViewClick(o as View)
            }
            8 -> {
                this.performActivityAction(o as Activity)
            }
            9 -> {
                this.onViewClick(o as View)
            }
            10 -> {
                this.onViewClick(o as View)
            }
            11 -> {
                this.performActivityAction(o as Activity)
            }
            else -> {
                this.onViewClick(o as View)
            }
        }
        return Unit
    }

    /**
     * The view parameter is never read. Posted work goes to dialog.view, the sheet's root view,
     * which is null when the fragment has no view; the safe calls below then drop the task
     * silently.
     */
    fun onViewClick(view: View) {
        val i: Int = this.action
        val view2 = dialog.view
        when (i) {
            0 -> {
                // The static current-sheet reference and the binding are cleared before dismiss,
                // so neither still points at this sheet afterwards.
                BottomSheetMenuFragment.Companion.currentSheet = null
                dialog.binding = null
                dialog.dismiss()
            }
            2 -> {
                // post defers the runnable (code 2) until after the click handler returns, on the
                // UI thread.
                val task = DeleteDialogRunnable(dialog, 2)
                view2?.post(task)
            }
            3 -> {
                // This is the rename flow. If the fragment is detached, context is null and only
                // the dismiss at the end runs.
                val context = dialog.context

                if (context != null) {
                    val activity = dialog.activity
                    // This cast throws if the hosting activity is not a MainActivity.
                    val mainActivity = activity as MainActivity
                    val downloadItem = dialog.videoItem
                    val downloadId = downloadItem?.fileLink
                    val filename = downloadItem?.filename
                    val ext = downloadItem?.ext
                    val renameCallback = RenameCallback(dialog, 2)
                    val area_code = FacebookUtils.permissions

                    val inflate = LayoutInflater.from(context).inflate(R.layout.rename_file_dailog_layout, null as ViewGroup?, false)

                    val builder = AlertDialog.Builder(context)
                    builder.setView(inflate)
                    builder.setCancelable(true)
                    val alertDialog = builder.create()
                    alertDialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the dialog window wraps its
                    // content in both directions.
                    alertDialog?.window?.setLayout(-2, -2)
                    // Outside touches and back presses can't close the dialog, so only its own
                    // buttons can.
                    alertDialog.setCanceledOnTouchOutside(false)
                    alertDialog.setCancelable(false)
                    // show() must come before the findViewById calls below, because AlertDialog
                    // installs its content view only when it is shown.
                    alertDialog.show()

                    val btn_rename = alertDialog.findViewById<TextView>(R.id.rename_btn)
                    val edit_text_view = alertDialog.findViewById<EditText>(R.id.rename_edit_text)
                    val btn_cancel = alertDialog.findViewById<TextView>(R.id.rename_cancel_btn)
                    val ivAction = alertDialog.findViewById<ImageView>(R.id.ivAction)

                    // "input_method" is Context.INPUT_METHOD_SERVICE. toggleSoftInput(2, 1) passes
                    // SHOW_FORCED and HIDE_IMPLICIT_ONLY, so the keyboard opens with the dialog.
                    val systemService = mainActivity.getSystemService("input_method")
                    (systemService as InputMethodManager).toggleSoftInput(2, 1)

                    // Input filters run in array order, and each one receives the output of the
                    // filter before it.
                    val renameFilter = NameInputFilter(2)
                    val lengthFilter = NameInputFilter(3)
                    if (edit_text_view != null) {
                        edit_text_view.filters = arrayOf<InputFilter>(renameFilter, lengthFilter)
                    }
                    if (edit_text_view != null) {
                        edit_text_view.addTextChangedListener(SearchTextWatcher(0, edit_text_view, ivAction))
                    }

                    // Listeners and the prefilled name are set only when all four views were found
                    // in the inflated layout.
                    if (btn_rename != null && edit_text_view != null && btn_cancel != null && ivAction != null) {
                        ivAction.setOnClickListener(ClearClickListener(1, edit_text_view, ivAction))
                        edit_text_view.setText(filename)
                        edit_text_view.requestFocus()
                        edit_text_view.append("")

                        // The item's fileLink and ext must be non-null here, since !! throws
                        // otherwise. The rename listener receives both the current filename and
                        // the dialog, so it can close the dialog.
                        btn_rename.setOnClickListener(RenameClickListener(edit_text_view, downloadId!!, ext!!, filename, mainActivity, renameCallback, alertDialog, context, 1))
                        btn_cancel.setOnClickListener(ClickHandler(1, mainActivity, edit_text_view, alertDialog))
                    }
                }
                // The sheet is dismissed right away, even though the rename dialog stays open,
                // because that dialog is built on the activity's context.
                dialog.dismiss()
            }
            5 -> {
                // The item is stored as adConfig and openPlayerEvent is set to true, so observers
                // of that event find the item already in place. After that, runnable code 3 is
                // posted.
                val adManager: AdManager = dialog.viewModel
                adManager.adConfig = dialog.videoItem
                adManager.openPlayerEvent.value = true
                Log.e("video_player", "download id  " + dialog.viewModel.adConfig)
                val task = DeleteDialogRunnable(dialog, 3)
                view2?.post(task)
            }
            7 -> {
                // Same deferred pattern as action 2, with runnable code 4.
                val task = DeleteDialogRunnable(dialog, 4)
                view2?.post(task)
            }
            9 -> {
                // Same deferred pattern, with runnable code 5.
                val task = DeleteDialogRunnable(dialog, 5)
                view2?.post(task)
            }
            10 -> {
                // Any exception in the delete flow is only logged and printed, and the click then
                // does nothing more.
                try {
                    Log.e("CHECK_CLICK", "Delete Item Clicked")
                    FacebookUtils.logTest("showDeleteDialog delete_item click")

                    val sdk = Build.VERSION.SDK_INT
                    // From API 30 on, the file is removed through a MediaStore delete request
                    if (sdk >= 30) {
                        Log.e("CHECK_CLICK", "Android 11 And Higher")
                        FacebookUtils.logTest("showDeleteDialog delete_item R")

                        // The flag is written before any of the branches below, so it is set even
                        // on paths that launch no request.
                        dialog.getDb().putBoolean("isDeletionDialogShowing", true)
                        val downloadItem2 = dialog.videoItem

                        if (downloadItem2 != null) {
                            Log.e("CHECK_CLICK", "Inside Model Check")
                            // If the item or its fileLink is null, nothing happens beyond the flag
                            // above.
                            val path = downloadItem2.fileLink

                            if (path != null) {
                                val file_ = File(path)
                                if (file_.exists()) {
                                    Log.e("CHECK_CLICK", "Incase if the File Exist")
                                    val folderSet = ArrayList<Uri>()
                                    val ext = downloadItem2.ext
                                    // The extension is compared ignoring case, so "MP3" takes the
                                    // audio lookup. Any other ext, null included, takes the video
                                    // lookup.
                                    val uri: Uri? = if (ext.equals("mp3", false)) {
                                        val abs_path = file_.getAbsolutePath()
                                        BottomSheetMenuFragment.Companion.findAudioUri(dialog, abs_path)
                                    } else {
                                        val abs_path = file_.getAbsolutePath()
                                        BottomSheetMenuFragment.Companion.findVideoUri(dialog, abs_path)
                                    }
                                    FacebookUtils.logTest("delete file uri: $downloadItem2 == $uri")
                                    // With no matching MediaStore entry there is nothing to
                                    // request, so postUpdate is called instead.
                                    if (uri != null) {
                                        folderSet.add(uri)
                                        val requestIntentSender = if (sdk >= 30) {
                                            val requireContextActivity = dialog.requireActivity()
                                            val contentResolver: ContentResolver? = requireContextActivity.getContentResolver()
                                            if (contentResolver != null) {
                                                MediaStore.createDeleteRequest(contentResolver, folderSet).getIntentSender()
                                            } else {
                                                null
                                            }
                                        } else {
                                            null
                                        }
                                        if (requestIntentSender != null) {
                                            val request = IntentSenderRequest.Builder(requestIntentSender).build()
                                            // The system shows its own confirmation, and the
                                            // result arrives through the callback registered with
                                            // deleteLauncher on the sheet.
                                            dialog.deleteLauncher.launch(request)
                                        }
                                    } else {
                                        BottomSheetMenuFragment.Companion.postUpdate(dialog)
                                    }
                                } else {
                                    // The file is gone from disk, so the confirmation helper runs
                                    // with DeleteDownloadTask code 0. With no activity, the method
                                    // returns without doing anything.
                                    val activity2 = dialog.activity
                                    if (activity2 == null) {
                                        return
                                    }
                                    FacebookUtils.showDeleteDialog(activity2, DeleteDownloadTask(dialog, 0))
                                    return
                                }
                            }
                        }
                    } else {
                        // Below API 30, the same confirmation helper is used with
                        // DeleteDownloadTask code 1 instead of a MediaStore request.
                        Log.e("CHECK_CLICK", "Android 10 And Lower")
                        FacebookUtils.logTest("showDeleteDialog delete_item else")
                        val activity3 = dialog.activity
                        if (activity3 != null) {
                            FacebookUtils.showDeleteDialog(activity3, DeleteDownloadTask(dialog, 1))
                        }
                    }
                } catch (e: Exception) {
                    Log.e("CHECK_CLICK", "Exception - " + e.message)
                    e.printStackTrace()
                }
            }
            else -> {
                // This branch is reached only for codes outside 0–11, since invoke sends 1, 4, 6,
                // 8 and 11 to performActivityAction. It posts runnable code 6.
                try {
                    val task = DeleteDialogRunnable(dialog, 6)
                    view2?.post(task)
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }
        }
    }

    /**
     * invoke routes only 1, 4, 6, 8 and 11 here, so the else branch handles action 11.
     */
    fun performActivityAction(activity: Activity) {
        when (this.action) {
            1 -> {
                // copyLinkEvent is reset to null before the copy. The copy is skipped when there
                // is no item or no postLink, but the sheet is still dismissed.
                dialog.viewModel.copyLinkEvent.value = null
                val downloadItem = dialog.videoItem
                if (downloadItem?.postLink != null) {
                    FacebookUtils.copyPostLink(activity, downloadItem.postLink!!)
                }
                dialog.dismiss()
            }
            4 -> {
                // Both extras are false, and the activity is started through the fragment rather
                // than through the given activity.
                val intent = Intent(activity, VideoPlayerActivity::class.java)
                intent.putExtra("IsFromNotification", false)
                intent.putExtra("isFromAllVideosTab", false)
                dialog.startActivity(intent)
                dialog.dismiss()
            }
            6 -> {
                // This throws if videoItem or its fileLink is null, and it does so before dismiss,
                // so the sheet stays open in that case.
                FacebookUtils.shareFileOnly(activity, File(dialog.videoItem?.fileLink!!))
                dialog.dismiss()
            }
            8 -> {
                val file = File(dialog.videoItem?.fileLink!!)
                // Unlike action 6, the item's extension is passed along with the file.
                FacebookUtils.shareFile(activity, dialog.videoItem?.ext, file)
                dialog.dismiss()
            }
            else -> {
                // On API 30 and higher this follows the action 10 path. The difference is that a
                // missing file or a missing uri both go to postUpdate, with no confirmation
                // helper.
                FacebookUtils.logTest("showDeleteDialog delete_item_completed click")
                val sdk = android.os.Build.VERSION.SDK_INT
                if (sdk >= 30) {
                    dialog.getDb().putBoolean("isDeletionDialogShowing", true)
                    val downloadItem: DownloadItem? = dialog.videoItem
                    if (downloadItem != null && downloadItem.fileLink != null) {
                        val file = File(downloadItem.fileLink!!)
                        if (file.exists()) {
                            Log.e("CHECK_CLICK", "deleteItemCompleted " + downloadItem.downloadId)
                            val folderSet = ArrayList<Uri>()
                            val uri = if (downloadItem.ext.equals("mp3", false)) {
                                BottomSheetMenuFragment.Companion.findAudioUri(dialog, file.absolutePath)
                            } else {
                                BottomSheetMenuFragment.Companion.findVideoUri(dialog, file.absolutePath)
                            }
                            if (uri != null) {
                                folderSet.add(uri)
                                var requestIntentSender: IntentSender? = null
                                if (sdk >= 30) {
                                    FacebookUtils.logTest("showDeleteDialogcreateDeleteRequest")
                                    // The sheet must be attached here, because requireActivity
                                    // throws IllegalStateException otherwise.
                                    requestIntentSender = MediaStore.createDeleteRequest(dialog.requireActivity().contentResolver, folderSet).intentSender
                                }
                                if (requestIntentSender != null) {
                                    val request = IntentSenderRequest.Builder(requestIntentSender).build()
                                    dialog.deleteLauncher.launch(request)
                                }
                            } else {
                                BottomSheetMenuFragment.Companion.postUpdate(dialog)
                            }
                        } else {
                            BottomSheetMenuFragment.Companion.postUpdate(dialog)
                        }
                    }
                } else {
                    // Below API 30 no confirmation is shown. deleteRecursively runs on the file directly,
                    // and then the item is removed from settings.
                    val downloadItem = dialog.videoItem
                    val path = downloadItem?.fileLink
                    if (path != null) {
                        val file = File(path)
                        if (file.exists()) {
                            try {
                                // deleteRecursively also accepts a directory path. Removing the
                                // item from settings and running ActionCallback code 12 happen
                                // whatever boolean it returns. Only a thrown exception skips them,
                                // and that exception is swallowed.
                                file.deleteRecursively()
                                dialog.videoItem?.let {
                                    dialog.getSettings().removeItem(it)
                                }
                                // The callback gets the deleted path and the sheet, and it runs
                                // only if the fragment is still active.
                                FacebookUtils.runIfFragmentActive(dialog, ActionCallback(12, path, dialog))
                            } catch (_: Exception) {
                            }
                        } else {
                            // The file no longer exists, so only postUpdate runs and settings are
                            // left unchanged.
                            BottomSheetMenuFragment.Companion.postUpdate(dialog)
                        }
                    }
                }
            }
        }
    }
}
