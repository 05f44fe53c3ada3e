package video.downloader.save.video.social.media.databinding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import video.downloader.save.video.social.media.R

/**
 * View binding of layout/content_all_videos: the video list, its progress bar and empty state, and
 * the native ad frames above and below the list.
 */
class ContentAllVideosBinding private constructor(
    val root: LinearLayout,
    val rvAllVideos: RecyclerView,
    val progressBarVideos: ProgressBar,
    val allVideoTopContainer: FrameLayout,
    val allVideoBottomContainer: FrameLayout,
    val ivNoVideos: ImageView,
    val tvNoVideos: TextView
) {

    companion object {
        fun bind(root: LinearLayout): ContentAllVideosBinding = ContentAllVideosBinding(
            root,
            root.findViewById(R.id.rvAllVideos),
            root.findViewById(R.id.progressBarVideos),
            root.findViewById(R.id.allVideoTopContainer),
            root.findViewById(R.id.allVideoBottomContainer),
            root.findViewById(R.id.ivNoVideos),
            root.findViewById(R.id.tvNoVideos)
        )
    }
}
