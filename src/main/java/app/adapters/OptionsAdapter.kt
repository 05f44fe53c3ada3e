/*
 * Shows one of two row kinds in a RecyclerView: download-option rows built from MediaLink items,
 * or language rows built from GenericModel items. The kind is fixed by the constructor used, not
 * chosen per row. The viewType field set there drives both onCreateViewHolder and
 * onBindViewHolder, and the viewType argument RecyclerView passes in is ignored, so every row of
 * one adapter uses the same holder and layout. Clicks on each row are handed to ClickHandler or
 * LanguageClickListener, which get this adapter so they can act on its items.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.actions.ActionCallback
import ads.callbacks.ItemListener
import ads.common.ClickHandler
import language.LanguageClickListener
import language.LanguageViewHolder
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.fragments.language.GenericModel
import app.models.MediaLink
import video.downloader.save.video.social.media.databinding.ItemLanguageOneTimeBinding
import java.util.Locale

class OptionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    val items: ArrayList<Any>
    /**
     * Holds an ItemListener in download mode or an ActionCallback in language mode; it is typed as
     * Any, so code reading it has to cast to the type that matches viewType.
     */
    val listener: Any
    // 0: download options, 1: languages
    var viewType = 0

    /**
     * Download mode starts with an empty list, so no rows appear until something adds MediaLink
     * objects to items and notifies the adapter.
     */
    constructor(listener: ItemListener) {
        viewType = 0
        items = ArrayList()
        this.listener = listener
    }

    /**
     * Language mode keeps the caller's list itself rather than a copy, so changes the caller makes
     * to it show after a notify call.
     */
    constructor(items: ArrayList<Any>, listener: ActionCallback) {
        viewType = 1
        this.items = items
        this.listener = listener
    }



    /**
     * Chooses the layout from this.viewType, so download mode always inflates the sheet item and
     * language mode always inflates and binds the language item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (this.viewType == 0) {
            val view: View = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_download_sheet_item, parent, false)
            VideoItemHolder(this, view)
        } else {
            val binding: ItemLanguageOneTimeBinding =
                ItemLanguageOneTimeBinding.bind(
                    LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_language_one_time, parent, false)
                )
            LanguageViewHolder(binding.root)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (viewType == 0) {
            if (holder is VideoItemHolder) {
                // Every item in download mode must be a MediaLink; any other object makes this
                // cast throw.
                val youtubeMediaObject: MediaLink = items.get(position) as MediaLink
                val selected: Boolean = youtubeMediaObject.selected
                run { holder.radioIcon.setImageResource(if (selected) R.drawable.ic_radio_selected else R.drawable.ic_radio_unselected) }
                holder.separator.setVisibility(View.VISIBLE)
                val type: String = youtubeMediaObject.type
                // Builds the label from type and quality. Quality "720p" with type "" gives
                // "720P"; type "Audio" gives "Audio" whatever the quality; type "Video" with
                // quality "hd" gives "Video - HD". Locale.ROOT keeps the upper-casing the same on
                // every device locale.
                val title: String =
                    if ((type == ""))
                        (youtubeMediaObject.quality.uppercase(
                            Locale.ROOT
                        ))
                    else if ((type == "Audio"))
                        "Audio"
                    else "${type} - ${
                        (youtubeMediaObject.quality.uppercase(
                            Locale.ROOT
                        ))
                    }"
                holder.title.setText(title)
                // Compares ignoring case, so "0 Bytes" and "0 bytes" both give blank text; the
                // blank has to be set explicitly because a recycled holder would otherwise keep
                // the previous row's size.
                if (!youtubeMediaObject.size.equals("0 Bytes", true)) {
                    holder.size.setText(youtubeMediaObject.size)
                } else {
                    holder.size.setText("")
                }
                // A new handler is attached on each bind with code 2, this adapter, the bound item
                // and its holder.
                holder.root.setOnClickListener(ClickHandler(2, holder.adapter, youtubeMediaObject, holder))
                return
            }
            // A holder of any other type is left as it is.
            return
        }
        // In language mode every holder is assumed to be a LanguageViewHolder and every item a
        // GenericModel.
        val dialogHolder: LanguageViewHolder = holder as LanguageViewHolder
        val languageModel: GenericModel = items.get(position) as GenericModel
        val binding: ItemLanguageOneTimeBinding = dialogHolder.binding
        try {
            (binding.selectedName as TextView).setText(languageModel.name)
            (binding.languageName as TextView).setText(languageModel.name)
            // Selected rows show the tick and the accented name on the selected background.
            // Unselected rows hide them and show the plain name instead.
            if (languageModel.isSelected as Boolean) {
                (binding.selectedIcon as ImageView).setVisibility(View.VISIBLE)
                (binding.root as ConstraintLayout).setBackgroundResource(R.drawable.bg_lang_selected)
                (binding.selectedName as TextView).setVisibility(View.VISIBLE)
                (binding.languageName as TextView).setVisibility(View.GONE)
            } else {
                (binding.selectedIcon as ImageView).setVisibility(View.GONE)
                (binding.root as ConstraintLayout).setBackgroundResource(R.drawable.bg_lang_un_selected)
                (binding.selectedName as TextView).setVisibility(View.GONE)
                (binding.languageName as TextView).setVisibility(View.VISIBLE)
            }
        } catch (e: Exception) {
        }
        // Set after the try block, so the row stays clickable even if binding above threw; the
        // position is captured at bind time.
        dialogHolder.itemView.setOnClickListener(LanguageClickListener(this, position))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Download rows use their position as ID; language rows fall back to RecyclerView's default,
     * which is NO_ID.
     */
    override fun getItemId(position: Int): Long {
        return if (viewType == 0) position.toLong() else super.getItemId(position)
    }

}
