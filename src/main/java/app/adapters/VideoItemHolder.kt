/*
 * Looks up the views of one resolution row once, when the holder is made, so each later binding of
 * the row reuses them.
 */
package app.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import video.downloader.save.video.social.media.R

/** One resolution row (layout_download_sheet_item) of an OptionsAdapter. */
class VideoItemHolder(val adapter: OptionsAdapter, view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The inflated row must hold every one of these ids; a missing one makes findViewById return
     * null and the non-null property throws while the holder is built.
     */
    val root: View = view.findViewById(R.id.resolution_root)
    val radioIcon: ImageView = view.findViewById(R.id.resolution_radio)
    val title: TextView = view.findViewById(R.id.resolution_title)
    val size: TextView = view.findViewById(R.id.resolution_size)
    val separator: View = view.findViewById(R.id.resolution_separator)
}
