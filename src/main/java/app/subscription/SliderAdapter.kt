/*
 * Feeds a list of drawable resource ids to a RecyclerView-backed pager, one page per id.
 */
package app.subscription

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import video.downloader.save.video.social.media.R

class SliderAdapter(val images: List<Int>) :
    RecyclerView.Adapter<SliderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SliderViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_image_slider, parent, false)
        return SliderViewHolder(view)
    }

    override fun onBindViewHolder(holder: SliderViewHolder, position: Int) {
        // Position indexes the list directly, so it must stay below images.size, which
        // getItemCount reports.
        holder.imageView.setImageResource(images[position])
    }

    override fun getItemCount(): Int = images.size
}
