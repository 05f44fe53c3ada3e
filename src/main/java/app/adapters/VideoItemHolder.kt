package app.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import video.downloader.save.video.social.media.R

/**
 * One row of OptionsAdapter's download-options mode (layout layout_download_sheet_item): a tap on
 * the row selects that resolution.
 */
class VideoItemHolder(val adapter: OptionsAdapter, val root: View) : RecyclerView.ViewHolder(root) {
    val radioIcon: ImageView = root.findViewById(R.id.resolution_radio)
    val title: TextView = root.findViewById(R.id.resolution_title)
    val size: TextView = root.findViewById(R.id.resolution_size)
    val separator: View = root.findViewById(R.id.resolution_separator)
}
