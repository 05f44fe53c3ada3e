/*
 * Lists VideoItem rows in a RecyclerView, each with a Glide thumbnail, the file name and play and
 * menu buttons whose taps go to VideoItemClickListener. setVideos replaces the whole list and
 * redraws every row. The adapter also gives the fast scroller its popup text. The listener given
 * here is reached by the click handler through the adapter and is cast there to the activity.
 */
package app.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qtalk.recyclerviewfastscroller.RecyclerViewFastScroller
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.VideoItem
import ads.callbacks.VideoActionListener
import java.util.Locale

class VideosAdapter(
    val context: Context?,
    val listener: VideoActionListener,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), RecyclerViewFastScroller.OnPopupTextUpdate {

    /**
     * Owned by the adapter: setVideos copies entries into it, so later changes to the caller's
     * list do not show until setVideos is called again.
     */
    val videos = ArrayList<VideoItem>()
    /**
     * Fixed at 1, so onChange returns each item's date.
     */
    val sortMode = 1

    fun setVideos(list: ArrayList<VideoItem>) {
        videos.clear()
        videos.addAll(list)
        Log.e("ListTest", "list size is ${videos.size}")
        // Without item-level diffs, every visible row is rebound.
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.videos_list_item_layout, parent, false)
        return VideoViewHolder(this, view)
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    /**
     * IDs are positions, so an item that moves gets a different ID.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VideoViewHolder) {
            val videoItem = videos[position]
            // Uses the application context, so the load is tied to the app's lifetime rather than
            // the row's activity; the placeholder shows until the file's frame arrives.
            Glide.with(holder.thumbnail.context.applicationContext).load(videoItem.filePath)
                .placeholder(R.drawable.ic_video_placeholder)
                .into(holder.thumbnail)
            holder.title.text = videoItem.fileName
            holder.subtitle.text = videoItem.fileName

            val currentAdapter = holder.adapter

            // New listeners are made on each bind; 0 selects play and 1 selects the menu in
            // VideoItemClickListener.
            holder.playButton.setOnClickListener(
                VideoItemClickListener(
                    currentAdapter,
                    videoItem,
                    holder,
                    0
                )
            )
            holder.menuButton.setOnClickListener(
                VideoItemClickListener(
                    currentAdapter,
                    videoItem,
                    holder,
                    1
                )
            )

        }

    }

    /**
     * Called by the fast scroller for the position at its thumb. The first value is the name's
     * first character upper-cased in the device locale, so "clip.mp4" gives "C", and the when then
     * replaces it according to sortMode.
     */
    override fun onChange(position: Int): CharSequence {

        var value: String = videos[position].fileName.substring(0, 1).uppercase(Locale.getDefault())
        when (sortMode) {
            0 -> {
                value = videos[position].fileName.substring(0, 1).uppercase(Locale.getDefault())
            }

            1 -> {
                value = videos[position].date
            }

            2 -> {
                value = videos[position].fileName
            }

            3 -> {
                value = videos[position].filePath
            }

            else -> {
                value = videos[position].fileName.substring(0, 1).uppercase(Locale.getDefault())
            }
        }
        return value
    }


}
