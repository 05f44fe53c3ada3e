/*
 * Inflates one download row and looks up its child views once, so each bind reads these fields
 * instead of searching the view tree. Every field is nullable because findViewById returns null
 * for an id the layout lacks, and the bind code checks each one.
 */
package ads.callbacks

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import video.downloader.save.video.social.media.R

/**
 * The row is inflated with attachToRoot false, because RecyclerView attaches it itself.
 */
class DownloadViewHolder(
    val adapter: DownloadListAdapter,
    viewParent: ViewGroup
) : RecyclerView.ViewHolder(
    LayoutInflater.from(viewParent.context)
        .inflate(R.layout.download_list_item_layout, viewParent, false)
) {
    val menuIcon: ImageView? = itemView.findViewById(R.id.item_menu_icon)
    val videoIcon: ImageView? = itemView.findViewById(R.id.video_icon)
    val downloadStatusIcon: ImageView? = itemView.findViewById(R.id.download_status_icon)
    val progressBar: ProgressBar? = itemView.findViewById(R.id.progress_bar)
    val sizeText: TextView? = itemView.findViewById(R.id.size_text)
    val sizeTextTop: TextView? = itemView.findViewById(R.id.size_text_top)
    val videoName: TextView? = itemView.findViewById(R.id.video_name)
    val itemLayout: ConstraintLayout? = itemView.findViewById(R.id.item_layout)
    val mergeProgressLayout: LinearLayout? = itemView.findViewById(R.id.llMergeProgress)
}
