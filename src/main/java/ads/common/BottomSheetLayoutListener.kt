/*
 * Waits for a view's first global layout and then either runs a Runnable (kind 0) or expands a
 * Material bottom sheet dialog. When it expands a sheet, it makes the sheet's design_bottom_sheet
 * frame as tall as the activity's decor view and pads the content view for the navigation bar. The
 * sheet branches remove the listener before doing anything, so they run once. Kind 0 removes it
 * only after the Runnable returns. If running or removing throws, the catch runs the Runnable once
 * more and the listener stays attached for later layout passes.
 */
package ads.common

import android.os.Build
import android.view.KeyCharacterMap
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.browser.DownloadFragment
import app.browser.BrowserBottomSheet
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import video.downloader.save.video.social.media.R

class BottomSheetLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Selects the branch in onGlobalLayout: 0 means a Runnable target, 1 a BrowserBottomSheet, and
     * any other value a DownloadFragment.
     */
    val kind: Int
    /**
     * Its ViewTreeObserver is the one this listener removes itself from, so the caller must
     * register on this same view. In the sheet branches it also receives the bottom padding.
     */
    val view: View
    /**
     * Kept as Any and cast only at layout time, so a target that doesn't match kind throws
     * ClassCastException then, not here.
     */
    val target: Any

    /**
     * mutePending must be non-zero. A 0 would send the sheet into the Runnable cast, and the
     * catch's second cast would throw uncaught.
     */
    constructor(
        view: View,
        browser: BottomSheetDialogFragment,
        mutePending: Int
    ) {
        // For kind 1 the target must be a BrowserBottomSheet, and for any other non-zero kind a
        // reels sheet (app.browser.DownloadFragment). The cast happens at layout time.
        kind = mutePending
        this.view = view
        target = browser
    }

    /**
     * The Runnable runs on the first layout pass that follows registration.
     */
    constructor(constraintLayout: ConstraintLayout, listener: Runnable) {
        kind = 0
        target = listener
        view = constraintLayout
    }

    override fun onGlobalLayout() {
        when (kind) {
            0 -> try {
                (target as Runnable).run()
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            } catch (e: Exception) {
                (target as Runnable).run()
            }
            1 -> {
                // Removed first so the height and padding changes below, which cause another
                // layout pass, don't run this branch again.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val browser = target as BrowserBottomSheet
                val layout =
                    (browser.dialog as BottomSheetDialog).findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                val from: BottomSheetBehavior<*> =
                    BottomSheetBehavior.from(layout!!)
                from.state = BottomSheetBehavior.STATE_EXPANDED
                val screenSize = browser.activity?.window?.decorView?.measuredHeight
                val layoutParams = layout.layoutParams
                // Height falls back to 0 once the fragment has no activity. With a decor view
                // measured at 2400 px, the frame gets 2400 px.
                layoutParams.height = screenSize ?: 0
                // A navigation bar is assumed unless hardware back and home keys exist
                var hasNavBar = true
                // From SDK 29 on, no key check is made, so a navigation bar is always assumed.
                if (Build.VERSION.SDK_INT < 29) {
                    if (KeyCharacterMap.deviceHasKey(4) && KeyCharacterMap.deviceHasKey(3)) {
                        hasNavBar = false
                    }
                }
                if (hasNavBar) {
                    val resources = browser.requireContext().resources
                    val resourceId =
                        resources.getIdentifier("navigation_bar_height", "dimen", "android")
                    val navigationBarHeight =
                        if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
                    // A 126 px navigation bar gives 176 px of bottom padding.
                    val paddingBottom = navigationBarHeight + 50
                    view.setPadding(0, 0, 0, paddingBottom)
                }
                layout.setLayoutParams(layoutParams)
            }
            else -> {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val reel = target as DownloadFragment
                val layout =
                    (reel.dialog as BottomSheetDialog).findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                val from: BottomSheetBehavior<*> =
                    BottomSheetBehavior.from(layout!!)
                from.state = BottomSheetBehavior.STATE_EXPANDED
                val screenSize = reel.activity?.window?.decorView?.measuredHeight
                val layoutParams = layout.layoutParams
                layoutParams.height = screenSize ?: 0
                // A navigation bar is assumed unless hardware back and home keys exist
                var hasNavBar = true
                if (Build.VERSION.SDK_INT < 29) {
                    if (KeyCharacterMap.deviceHasKey(4) && KeyCharacterMap.deviceHasKey(3)) {
                        hasNavBar = false
                    }
                }
                if (hasNavBar) {
                    // The padding is posted, so it is applied after the current layout pass;
                    // requireContext throws if the fragment has detached by then.
                    view.post {
                        val resources = reel.requireContext().resources
                        val resourceId =
                            resources.getIdentifier("navigation_bar_height", "dimen", "android")
                        val navigationBarHeight =
                            if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
                        view.setPadding(0, 0, 0, navigationBarHeight + 50)
                    }
                }
                layout.setLayoutParams(layoutParams)
            }
        }
    }
}
