/*
 * Holds one slider page, looking up its imageView once so binding only sets the image resource.
 */
package app.subscription

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import video.downloader.save.video.social.media.R

class SliderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageView: ImageView = view.findViewById(R.id.imageView)
}
