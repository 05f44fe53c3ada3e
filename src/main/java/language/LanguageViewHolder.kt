/*
 * Holds one language row; its views are looked up once in the constructor, so rebinding a recycled
 * row costs no findViewById calls.
 */
package language

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import video.downloader.save.video.social.media.databinding.ItemLanguageOneTimeBinding

/** Row holder of OptionsAdapter's language mode (layout item_language_one_time). */
class LanguageViewHolder(root: ConstraintLayout) : RecyclerView.ViewHolder(root) {
    val binding: ItemLanguageOneTimeBinding = ItemLanguageOneTimeBinding.bind(root)
}
