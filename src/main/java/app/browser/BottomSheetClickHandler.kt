/*
 * Click listener for the download bottom sheet whose action is fixed at construction by
 * actionType: 0 closes the sheet, 1 logs and shares the link, 2 logs and starts playback, and
 * every other value logs and starts the download. Each branch wraps its work in its own try, so an
 * Exception thrown there does not leave onClick.
 */
package app.browser

import android.util.Log
import android.view.View
import android.widget.Toast
import ads.common.DialogActionLambda
import ads.common.FacebookUtils
import app.util.GeneralUtils
import video.downloader.save.video.social.media.R

class BottomSheetClickHandler(
    private val sheet: DownloadBottomSheet,
    private val actionType: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (actionType) {
            0 -> {
                try {
                    // The view model is reset before dismiss, so the sheet is marked hidden and no
                    // request stays pending; a throw here is swallowed and skips dismiss.
                    sheet.getDownloadViewModel().sheetVisible.value = false
                    sheet.getDownloadViewModel().bottomSheetOpen = false
                    sheet.getDownloadViewModel().pendingRequest = null

                    sheet.dismiss()
                } catch (e: Exception) {
                }
            }
            1 -> {
                try {
                    FacebookUtils.logFirebaseEvent("DownloadBottomSheet", "Share button Clicked")
                    FacebookUtils.runIfFragmentActive(sheet, DialogActionLambda.shareLink)
                } catch (e: Exception) {
                }
            }
            2 -> {
                Log.i("ActionBottomDialog", "addListeners: ")
                try {
                    FacebookUtils.logFirebaseEvent("DownloadBottomSheet", "Watch button Clicked")
                    // Playback needs at least one resolution item; with null or empty
                    // resolutionData only the text_fetch toast appears, and none at all if the
                    // sheet has no context.
                    if (sheet.resolutionData == null || sheet.resolutionData!!.items.size == 0) {
                        Log.i("ActionBottomDialog", "addListeners: ")
                        sheet.context?.applicationContext?.let {
                            Toast.makeText(it, it.getString(R.string.text_fetch), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        sheet.watchNow()
                    }
                } catch (e: Exception) {
                    Log.e("ActionBottomDialog", "addListeners: " + e.stackTraceToString())
                }
            }
            else -> {
                try {
                    FacebookUtils.logFirebaseEvent("DownloadBottomSheet", "Download button Clicked")
                    // Any unknown actionType lands here, so it starts the download path with
                    // DownloadSheetCallback mode 2.
                    FacebookUtils.runIfFragmentActive(sheet, DownloadSheetCallback(sheet, 2))

                } catch (e: Exception) {
                    GeneralUtils.logException(e, StringBuilder("Downalod btn on Bottom Sheet Exception - "), "CHECK_EXCEPTION")
                }
            }
        }
    }
}
