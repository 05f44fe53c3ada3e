/*
 * Inflates the All Videos screen and binds its included content through ContentAllVideosBinding.
 */
package video.downloader.save.video.social.media.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import video.downloader.save.video.social.media.R

/**
 * View binding of layout/activity_all_vidoes: the back button and the included list content
 * (layout/content_all_videos).
 */
class ActivityAllVidoesBinding private constructor(
    val root: LinearLayout,
    val ivBack: View,
    val innerAllActivity: ContentAllVideosBinding
) {

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityAllVidoesBinding {
            val root = inflater.inflate(R.layout.activity_all_vidoes, null, false) as LinearLayout
            // innerAllActivity is looked up as the include's root LinearLayout. The content
            // binding then searches only within it, so its ids resolve inside the included layout.
            return ActivityAllVidoesBinding(
                root,
                root.findViewById(R.id.ivBack),
                ContentAllVideosBinding.bind(root.findViewById(R.id.innerAllActivity))
            )
        }
    }
}
