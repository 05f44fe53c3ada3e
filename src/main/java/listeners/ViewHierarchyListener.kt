package listeners

import android.view.View
import android.widget.ImageView

/**
 * Set on a native ad's MediaView: an image the view adds for an image-only ad is scaled to fill
 * the media area. kind tells which placement set it (0 native banner, 3 NativeAdHolder).
 */
class ViewHierarchyListener(private val kind: Int) : android.view.ViewGroup.OnHierarchyChangeListener {
    override fun onChildViewAdded(parent: View?, child: View?) {
        if (child is ImageView) {
            child.adjustViewBounds = true
            child.scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }

    override fun onChildViewRemoved(parent: View?, child: View?) {
    }
}
