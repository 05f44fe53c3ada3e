package app.browser

import android.view.View

/**
 * The private-video dialog's expand row (PrivateVideoInfoClickListener builds it with kind 1, the
 * only kind): shows or hides the expanded text with its separator and turns the arrow 180 degrees,
 * as BrowserBottomSheet.showPrivateVideoDialog does inline.
 */
class ToggleVisibilityListener(
    private val expanded: View?,
    private val separator: View?,
    private val arrow: View?,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (expanded?.visibility == View.VISIBLE) {
            expanded.visibility = View.GONE
            separator?.visibility = View.GONE
            arrow?.rotation = 0f
        } else {
            expanded?.visibility = View.VISIBLE
            separator?.visibility = View.VISIBLE
            arrow?.rotation = 180f
        }
    }
}
