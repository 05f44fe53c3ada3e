/*
 * Deletion step run as a no-argument function on a BottomSheetMenuFragment; it does nothing unless
 * the fragment is visible and has a videoItem. Both modes cancel the PRDownloader task, publish
 * the item as deleted, drop it from settings and pending downloads, post its position and dismiss.
 * Mode 0 leaves the file on disk and hands its path to PathAction 4; any other mode deletes the
 * file, uses PathAction 5 and also drops the item from the merging list.
 */
package app.browser

import app.actions.PathAction
import com.downloader.PRDownloader
import android.util.Log
import ads.common.FacebookUtils
import java.io.File
import app.util.GeneralUtils

class DeleteDownloadTask(private val dialog: BottomSheetMenuFragment, private val actionType: Int) : () -> Unit {
    override fun invoke() {
        when (actionType) {
            0 -> {
                if (dialog.isVisible) {
                    dialog.videoItem?.let {
                        val dId = it.downloadId.toInt()
                        FacebookUtils.logTest("showDeleteDialog dId $dId")
                        Log.e("CHECK_CLICK", "File Not Exist Download ID - $dId")
                        FacebookUtils.logTest("showDeleteDialog mId  $dId 0 se bara")

                        // Cancel comes first so the download is stopped before the item is
                        // published as deleted and removed.
                        PRDownloader.cancel(dId)
                        dialog.viewModel.deletedItem.value = dialog.videoItem!!
                        // This mode raises listChanged before editing the list; the other mode
                        // raises it only after all removals.
                        dialog.getSettings().listChanged.value = true
                        dialog.videoItem?.let { current ->
                            current.fileLink?.let { path ->
                                try {
                                    FacebookUtils.runIfFragmentActive(dialog, PathAction(path, 4))
                                } catch (e: java.lang.Exception) {
                                    GeneralUtils.logException(e, StringBuilder("MediaScanner Exception - "), "CHECK_CLICK")
                                }
                            }
                            dialog.videoItem?.let { item -> dialog.getSettings().removeItem(item) }
                            // removedPosition is posted only after removeItem, so the position
                            // refers to a row already removed from settings.
                            dialog.getSettings().removedPosition.value = dialog.position
                            dialog.videoItem?.let { item -> dialog.removePendingDownload(item.downloadId) }
                            dialog.dismiss()
                        }
                    }
                }
            }
            else -> {
                if (dialog.isVisible) {
                    dialog.videoItem?.let {
                        PRDownloader.cancel(it.downloadId.toInt())
                        dialog.viewModel.deletedItem.value = dialog.videoItem!!
                        dialog.videoItem?.let { current ->
                            current.fileLink?.let { path ->
                                val file = File(path)
                                // A missing file is skipped; deleteRecursively also clears a
                                // directory's contents, and its false result on partial failure is
                                // ignored.
                                if (file.exists()) {
                                    file.deleteRecursively()
                                }
                                // Exceptions from PathAction 5 are swallowed so the list cleanup
                                // below still runs.
                                try {
                                    FacebookUtils.runIfFragmentActive(dialog, PathAction(path, 5))
                                } catch (e: Exception) {
                                }
                            }

                            dialog.videoItem?.let { item ->
                                dialog.getSettings().removeItem(item)
                            }
                            dialog.getSettings().removedPosition.value = dialog.position
                            dialog.videoItem?.let { item -> dialog.removePendingDownload(item.downloadId) }

                            // Only this mode drops the item's id from the merging list.
                            dialog.videoItem?.let { item -> dialog.preferences.deleteItemInMergingList(item.id) }

                            dialog.getSettings().listChanged.value = true
                            dialog.dismiss()
                        }
                    }
                }
            }
        }
    }
}
