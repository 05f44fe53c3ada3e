/*
 * Handles clicks for the private-video notice of DownloadFragment, imported here as
 * ReelsBottomSheet, with behaviour chosen by kind. Kind 0 closes through dismissParsing(false).
 * Kind 1 builds and shows an AlertDialog from the description layout and stores it in the owner's
 * alertDialog, and every other kind dismisses that dialog. Kind 1 wires the cancel button to kind
 * 2, the login row to kind 3 and the expand row to a ToggleVisibilityListener, so kinds 2 and 3
 * act on the dialog it created.
 */
package app.browser

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.browser.DownloadFragment as ReelsBottomSheet
import video.downloader.save.video.social.media.R

internal class PrivateVideoInfoClickListener(private val owner: ReelsBottomSheet, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {

        when (kind) {
            0 -> owner.dismissParsing(false)
            1 -> {

                owner.apply {
                    try {

                        // The inflated view is only passed to setView; the lookups below search
                        // the shown dialog instead.
                        val dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_private_vid_description, null, false)
                        alertDialog = AlertDialog.Builder(activity).apply {
                            setView(dialogView)
                            setCancelable(true)
                        }.create()

                        alertDialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                        alertDialog?.setCanceledOnTouchOutside(true)
                        // show() comes before the findViewById calls because the dialog's content
                        // views exist only after it is shown.
                        alertDialog?.show()

                        val ivCancel = alertDialog?.findViewById<ImageView>(R.id.ivCancel)
                        val rlExpand = alertDialog?.findViewById<RelativeLayout>(R.id.rlExpand)
                        val separatorView = alertDialog?.findViewById<View>(R.id.viewSeprator)
                        val llExpanded = alertDialog?.findViewById<LinearLayout>(R.id.llExpanded)
                        val llLoginFb = alertDialog?.findViewById<RelativeLayout>(R.id.llLoginFb)
                        val ivArrow = alertDialog?.findViewById<ImageView>(R.id.ivArrow)

                        ivCancel?.setOnClickListener(PrivateVideoInfoClickListener(owner, 2))
                        llLoginFb?.setOnClickListener(PrivateVideoInfoClickListener(owner, 3))
                        // The toggle receives llExpanded, the separator and the arrow, any of
                        // which is null if the layout lacks that id.
                        rlExpand?.setOnClickListener(ToggleVisibilityListener(llExpanded, separatorView, ivArrow, 1))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            2 -> owner.alertDialog?.dismiss()
            else -> owner.alertDialog?.dismiss()
        }
    }
}
