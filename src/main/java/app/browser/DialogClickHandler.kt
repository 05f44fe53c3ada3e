/*
 * Click listener for the downloaded-video menu sheet; actionType picks the action: 0 dismisses, 1
 * opens a rename dialog, 2 starts the video player, 3 opens the file, 4 shares it, and any other
 * value deletes it. Actions 1, 3, 4 and delete read the file from viewModel.adSettings and do
 * nothing when it is null. Deletion on Android 11 and above goes through a MediaStore delete
 * request launched with the sheet's activityResultLauncher; older versions and files missing from
 * disk use FacebookUtils.showDeleteDialog with a SheetActionTask.
 */
package app.browser

import android.app.AlertDialog
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.IntentSenderRequest
import callbacks.RenameCallback
import ads.common.ClearClickListener
import ads.common.ClickHandler
import ads.common.DialogActionLambda
import ads.common.FacebookUtils
import ads.common.NameInputFilter
import ads.common.RenameClickListener
import ads.common.SearchTextWatcher
import java.io.File
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.view.activities.AllVidoesActivity
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

class DialogClickHandler(private val dialog: DownloadMenuSheet, private val actionType: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (actionType) {
            0 -> {
                dialog.dismiss()
            }
            1 -> {
                dialog.viewModel.adSettings?.let { settings ->
                    val path = settings.fileName.split(".")[0]
                    dialog.context?.let { ctx ->
                        val act = (dialog.activity) as AllVidoesActivity
                        val sorPath = dialog.viewModel.adSettings!!.filePath
                        val callBack = RenameCallback(1, dialog, path)

                        val renameView = LayoutInflater.from(ctx)
                            .inflate(R.layout.rename_file_dailog_layout, null, false)
                        val builder = AlertDialog.Builder(ctx)
                        builder.setView(renameView)
                        builder.setCancelable(true)
                        val alertDialog = builder.create()
                        alertDialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                        // -2 is WRAP_CONTENT for both width and height.
                        alertDialog.window?.setLayout(-2, -2)
                        alertDialog.setCanceledOnTouchOutside(false)
                        // Back and outside touches can't close the rename dialog, so closing is
                        // left to the handlers that receive alertDialog below.
                        alertDialog.setCancelable(false)
                        alertDialog.show()

                        // Views are looked up only after show(), once the inflated layout is
                        // attached; any lookup may still return null, which the check below
                        // guards.
                        val renameButton = alertDialog.findViewById<TextView>(R.id.rename_btn)
                        val editText = alertDialog.findViewById<EditText>(R.id.rename_edit_text)
                        val cancelButton = alertDialog.findViewById<TextView>(R.id.rename_cancel_btn)
                        val actionIcon = alertDialog.findViewById<ImageView>(R.id.ivAction)
                        val inputManager = act.getSystemService("input_method") as InputMethodManager
                        // "input_method" is Context.INPUT_METHOD_SERVICE, and flags 2 and 1 are
                        // SHOW_FORCED and HIDE_IMPLICIT, forcing the keyboard up for typing the
                        // new name.
                        inputManager.toggleSoftInput(2, 1)
                        val firstFilter = NameInputFilter(0)
                        val secondFilter = NameInputFilter(1)
                        editText?.filters = arrayOf<InputFilter>(firstFilter, secondFilter)
                        editText?.addTextChangedListener(SearchTextWatcher(1, editText, actionIcon))
                        // The initial text and all listeners are set only when all four views were
                        // found; otherwise none of them is wired.
                        if (renameButton != null && editText != null && cancelButton != null && actionIcon != null) {
                            actionIcon.setOnClickListener(ClearClickListener(0, editText, actionIcon))
                            editText.setText(path)
                            editText.requestFocus()
                            editText.append("")
                            renameButton.setOnClickListener(
                                RenameClickListener(editText, sorPath, "mp4", path, act, callBack, alertDialog, ctx, 0)
                            )
                            cancelButton.setOnClickListener(ClickHandler(0, act, editText, alertDialog))
                        }
                    }

                    // The menu sheet is dismissed right after the rename dialog is shown, and also
                    // when there is no context, so the rename dialog lives on without it.
                    dialog.dismiss()
                }
            }
            2 -> {
                dialog.viewModel.openPlayerEvent.value = true
                // startActivity is called on the fragment only while it still has an activity; the
                // sheet is dismissed either way.
                dialog.activity?.let {
                    val intent = Intent(it, VideoPlayerActivity::class.java)
                    intent.putExtra("IsFromNotification", false)
                    intent.putExtra("isFromAllVideosTab", true)
                    dialog.startActivity(intent)
                }
                dialog.dismiss()
            }
            3 -> {
                // With no adSettings, neither the open nor the dismiss happens.
                if (dialog.viewModel.adSettings != null) {
                    dialog.context?.let { FacebookUtils.openFile(it, File(dialog.viewModel.adSettings!!.filePath)) }
                    dialog.dismiss()

                }


            }
            4 -> {
                if (dialog.viewModel.adSettings != null) {
                    dialog.context?.let {

                        FacebookUtils.shareFile(
                            it,
                            "mp4",
                            File(dialog.viewModel.adSettings!!.filePath)
                        )
                    }
                    dialog.dismiss()

                }

            }
            else -> {
                try {

                    if (dialog.viewModel.adSettings != null) {
                        // On Android 11 (API 30) and above, an existing file is deleted through a
                        // MediaStore delete request, which asks the user to confirm in a system
                        // dialog; the TinyDB flag isDeletionDialogShowing is set before the
                        // lookup, and with a null filePath nothing else happens.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            (dialog.helper.value as TinyDB).putBoolean("isDeletionDialogShowing", true)
                            dialog.viewModel.adSettings!!.filePath?.let { filePath ->
                                val toBeDeletedFile = File(filePath)
                                if (toBeDeletedFile.exists()) {
                                    val uriList = ArrayList<Uri>()
                                    val listPath = toBeDeletedFile.absolutePath
                                    val videoUri = dialog.findVideoUri(listPath)
                                    FacebookUtils.logTest("delete file uri: $videoUri")
                                    // Without a MediaStore Uri for the path the request can't be
                                    // built, so uriNotFound runs instead.
                                    if (videoUri != null) {
                                        uriList.add(videoUri)
                                        var deleteRequest: IntentSender? = null
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            deleteRequest = MediaStore.createDeleteRequest(
                                                dialog.requireActivity().contentResolver, uriList
                                            ).intentSender
                                        }

                                        deleteRequest?.let {
                                            val intentSenderRequest = IntentSenderRequest.Builder(it).build()
                                            // The confirmation result is delivered to
                                            // activityResultLauncher.
                                            dialog.activityResultLauncher.launch(intentSenderRequest)
                                        }

                                    } else {
                                        FacebookUtils.runIfFragmentActive(dialog, DialogActionLambda.uriNotFound)
                                    }
                                } else {

                                    // A file already gone from disk skips MediaStore and uses the
                                    // app's own delete dialog with SheetActionTask mode 0.
                                    dialog.activity?.let {
                                        FacebookUtils.showDeleteDialog(
                                            it,
                                            SheetActionTask(dialog, 0)
                                        )
                                    }

                                }
                            }
                        } else {
                            // Below API 30 the app's delete dialog is used with mode 1.
                            dialog.activity?.let { FacebookUtils.showDeleteDialog(it, SheetActionTask(dialog, 1)) }
                        }
                    }
                } catch (e: Exception) {
                    // Any Exception in the delete path, including from requireActivity when
                    // detached, is only printed.
                    e.printStackTrace()
                }
            }
        }
    }
}
