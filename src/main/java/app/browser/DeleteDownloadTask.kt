package app.browser

import actions.PathAction
import android.util.Log
import ads.common.FacebookUtils
import java.io.File
import app.util.GeneralUtils

class DeleteDownloadTask(private val dialog: BottomSheetMenuFragment, private val actionType: Int) : () -> Unit {
    override fun invoke() {
        when (actionType) {
            0 -> {
                // Nothing happens unless the dialog is visible and has a videoItem.
                if (dialog.isVisible) {
                    dialog.videoItem?.let {
                        val dId = it.downloadId.toInt()
                        FacebookUtils.logTest("showDeleteDialog dId $dId")
                        Log.e("CHECK_CLICK", "File Not Exist Download ID - $dId")
                        FacebookUtils.logTest("showDeleteDialog mId  $dId 0 se bara")

                        androidx.work.x_2.m(dId)
                        dialog.viewModel.deletedItem.i(dialog.videoItem!!)
                        dialog.settings.listChanged.i(true)
                        dialog.videoItem?.let { current ->
                            current.fileLink?.let { path ->
                                try {
                                    // A failure here is only logged, so the removal, position
                                    // update and dismiss below still run.
                                    FacebookUtils.runIfFragmentActive(dialog, PathAction(path, 4))
                                } catch (e: java.lang.Exception) {
                                    GeneralUtils.logException(e, StringBuilder("MediaScanner Exception - "), "CHECK_CLICK")
                                }
                            }
                            // Removal, position and pending-download cleanup all read dialog
                            // fields before dismiss.
                            dialog.videoItem?.let { item -> dialog.settings.removeItem(item) }
                            dialog.settings.removedPosition.i(dialog.position)
                            dialog.videoItem?.let { item -> dialog.removePendingDownload(item.downloadId) }
                            dialog.dismiss()
                        }
                    }
                }
            }
            else -> {
                // Unlike case 0, this branch deletes an existing file, drops scan failures
                // silently, removes the item from the merging list and posts listChanged last.
                if (dialog.isVisible) {
                    dialog.videoItem?.let {
                        androidx.work.x_2.m(it.downloadId.toInt())
                        dialog.viewModel.deletedItem.i(dialog.videoItem!!)
                        dialog.videoItem?.let { current ->
                            current.fileLink?.let { path ->
                                val file = File(path)
                                // A missing file is skipped; the path action below still runs.
                                if (file.exists()) {
                                    q7.i_2.n0(file)
                                }
                                try {
                                    FacebookUtils.runIfFragmentActive(dialog, PathAction(path, 5))
                                } catch (e: Exception) {
                                }
                            }

                            dialog.videoItem?.let { item ->
                                dialog.settings?.removeItem(item)
                                dialog.settings
                            }
                            dialog.settings?.removedPosition?.i(dialog.position)
                            dialog.videoItem?.let { item -> dialog.removePendingDownload(item.downloadId) }

                            dialog.videoItem?.let { item -> dialog.preferences.deleteItemInMergingList(item.id) }

                            dialog.settings.listChanged.i(true)
                            dialog.dismiss()
                        }
                    }
                }
            }
        }
    }
}
