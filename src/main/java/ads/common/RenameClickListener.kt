/*
 * Handles the confirm click of a rename dialog. It reads the new title, works out the source and
 * target files, validates the title, moves the file, hands the result back and closes the dialog.
 * Status 0 treats the host as AllVidoesActivity and any other value treats it as MainActivity.
 * Otherwise the two branches run the same steps, so a change to one usually needs the same change
 * in the other. Validation failures are shown through FacebookUtils.runOnActivity with a
 * DialogActionLambda value and leave the dialog open.
 */
package ads.common

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.app.Activity as ActivityHost
import video.downloader.save.video.social.media.view.activities.AllVidoesActivity
import video.downloader.save.video.social.media.view.activities.MainActivity
import java.io.File

class RenameClickListener(
    val etRename: EditText?, val filePath: String, val ext: String,
    val fileNamePath: String?,
    val activity: ActivityHost, val onClickDone: (String, String) -> Unit,
    val renameDialog: AlertDialog?, val context: Context, val status: Int
) : View.OnClickListener {


    override fun onClick(view: View?) {
        when (status) {
            0 -> {
                // The cast throws ClassCastException if status is 0 but the host is another
                // activity type.
                val myActivity = activity as AllVidoesActivity

                // In this branch etRename must be non-null; the !! throws otherwise.
                val newtitle = etRename!!.text.toString()
                // On API 30 and above, the target comes from createDownloadFile using the new
                // title and ext. Below that, the target is <title>.<ext> in filePath's folder
                // when contains() matches it against the empty pattern. Otherwise the target becomes <external
                // storage>/VideoDownloader/<title>.<ext>, for example
                // ".../VideoDownloader/clip.mp4" for title "clip" and ext "mp4".
                val path: String = if (Build.VERSION.SDK_INT >= 30) {
                    FacebookUtils.createDownloadFile(newtitle.toString(), ext).absolutePath
                } else {
                    if (!filePath.contains("", false)) {
                        File(
                            Environment.getExternalStorageDirectory().toString(),
                            "/VideoDownloader/"
                        ).absolutePath + "/" + newtitle + "." + ext
                    } else {
                        File(File(filePath).parent, newtitle + "." + ext).absolutePath
                    }
                }
                // On API 30 and above the source is built the same way as the target, from
                // fileNamePath and ext, and filePath is not used. Below 30, filePath is the source
                // as it stands.
                val fromPath = if (Build.VERSION.SDK_INT >= 30) {
                    fileNamePath?.let { FacebookUtils.createDownloadFile(it, ext) }?.absolutePath.toString()
                } else {
                    filePath
                }
                val fileFrom = File(fromPath)
                val fileTo = File(path)
                // The checks run in order: empty title, then a title over 125 characters, then an
                // existing target. Only the first failing check is reported, so a 130-character
                // title gets emptyLimit even if the target already exists.
                if (newtitle == "") {
                    FacebookUtils.runOnActivity(myActivity, DialogActionLambda.emptyFileName)

                } else {
                    if (newtitle.length > 125) {
                        FacebookUtils.runOnActivity(myActivity, DialogActionLambda.emptyLimit)
                    } else {
                        if (fileTo.exists()) {
                            FacebookUtils.runOnActivity(myActivity, DialogActionLambda.emptyFileExists)
                        } else {
                            // onClickDone receives the typed title and the target path after the
                            // file is moved.
                            if (!fileFrom.renameTo(fileTo)) return
                            onClickDone(etRename.text.toString(), path)
                            // The keyboard is hidden with the EditText's window token before the
                            // dialog is dismissed, so the token is read while that window still
                            // exists.
                            val imm =
                                myActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(etRename.windowToken, 0)
                            // In this branch renameDialog must be non-null; the !! throws
                            // otherwise.
                            renameDialog!!.dismiss()
                            // Asks the media scanner to scan the renamed file at its new path, so
                            // media listings pick it up.
                            context.sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(fileTo)
                                )
                            )
                        }
                    }
                }
            }
            else -> {
                // Every status other than 0 lands here, and the host must then be a MainActivity.
                val myActivity = activity as MainActivity

                val newtitle = etRename?.text.toString()

                val path: String = if (Build.VERSION.SDK_INT >= 30) {
                    FacebookUtils.createDownloadFile(newtitle.toString(), ext).absolutePath
                } else {
                    if (!filePath.contains("", false)) {
                        File(
                            Environment.getExternalStorageDirectory().toString(),
                            "/VideoDownloader/"
                        ).absolutePath + "/" + newtitle + "." + ext
                    } else {
                        File(File(filePath).parent, newtitle + "." + ext).absolutePath
                    }
                }
                val fromPath = if (Build.VERSION.SDK_INT >= 30) {
                    fileNamePath?.let { FacebookUtils.createDownloadFile(it, ext) }?.absolutePath.toString()
                } else {
                    filePath
                }
                val fileFrom = File(fromPath)
                val fileTo = File(path)
                if (newtitle == "") {

                    FacebookUtils.runOnActivity(myActivity, DialogActionLambda.emptyFileName)
                } else {
                    if (newtitle.length > 125) {
                        FacebookUtils.runOnActivity(myActivity, DialogActionLambda.emptyLimit)
                    } else {
                        if (fileTo.exists()) {
                            FacebookUtils.runOnActivity(myActivity, DialogActionLambda.emptyFileExists)
                        } else {
                            if (!fileFrom.renameTo(fileTo)) return
                            // As in the other branch, the callback gets the typed title and the
                            // target path only after a successful move.
                            onClickDone(etRename!!.text.toString(), path)
                            val imm =
                                myActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(etRename.windowToken, 0)
                            // A null dialog is skipped here with the safe call, unlike the other
                            // branch.
                            renameDialog?.dismiss()
                            context.sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(fileTo)
                                )
                            )
                        }
                    }
                }
            }
        }
    }

}
