package listeners

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/**
 * Set on a native ad's MediaView: an image the SDK adds as a child is fitted to the media area
 * (bounds adjusted, centre-cropped). The kind tells the setting call sites apart.
 */
class ViewHierarchyListener(private val kind: Int) : ViewGroup.OnHierarchyChangeListener {

    override fun onChildViewAdded(parent: View?, child: View?) {
        if (child is ImageView) {
            child.adjustViewBounds = true
            child.scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }

    override fun onChildViewRemoved(parent: View?, child: View?) {}
}
