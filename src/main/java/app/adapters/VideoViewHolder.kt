package app.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import video.downloader.save.video.social.media.R

/**
 * One row of the All Videos list: a tap on the row plays the video, the menu button opens the
 * video's menu sheet.
 */
class VideoViewHolder(val adapter: VideosAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    val thumbnail: ImageView = itemView.findViewById(R.id.ivThumbnail)
    val title: TextView = itemView.findViewById(R.id.tvVideoTitle)
    val subtitle: TextView = itemView.findViewById(R.id.tvVideoSubtitle)
    val playButton: View = itemView
    val menuButton: View = itemView.findViewById(R.id.ivVideoMenu)
}
