/*
 * Register this on the dialog's behavior. It acts only on state changes, so nothing happens while
 * the sheet is moving.
 */
package app.browser

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Keeps the (non-cancelable) download sheet expanded when it is dragged down. */
internal class BottomSheetSlideListener(private val dialog: BottomSheetDialog) :
    BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Whether a drag has just started or the sheet has reached hidden, it is set back to
        // expanded. A swipe therefore never closes it.
        if (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_HIDDEN) {
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
}
