/*
 * Inflates the downloads tab and binds its included content.
 */
package video.downloader.save.video.social.media.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import video.downloader.save.video.social.media.R

/**
 * View binding of layout/fragment_downloadlist_layout: the downloads tab, whose content is the
 * included layout/layout_downloadlist_content.
 */
class FragmentDownloadlistLayoutBinding private constructor(
    val root: FrameLayout,
    val includedLayout: LayoutDownloadlistContentBinding
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentDownloadlistLayoutBinding {
            // With attachToRoot false, inflate returns the new root rather than the parent, which
            // the cast needs. The parent still supplies layout params.
            val root = inflater.inflate(R.layout.fragment_downloadlist_layout, parent, false) as FrameLayout
            // A null parent with attachToParent true adds nothing.
            if (attachToParent) parent?.addView(root)
            return FragmentDownloadlistLayoutBinding(
                root,
                LayoutDownloadlistContentBinding.bind(root.findViewById<LinearLayout>(R.id.includedLayout))
            )
        }
    }
}
