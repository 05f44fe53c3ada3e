/*
 * Wraps an already inflated language row and exposes its three views.
 */
package video.downloader.save.video.social.media.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import video.downloader.save.video.social.media.R

/**
 * View binding of layout/item_language_one_time: selectedIcon and selectedName show on the
 * selected row, languageName on the others.
 */
class ItemLanguageOneTimeBinding private constructor(
    val root: ConstraintLayout,
    val selectedIcon: ImageView,
    val selectedName: TextView,
    val languageName: TextView
) {

    companion object {
        /**
         * The cast throws ClassCastException if the row's root is not a ConstraintLayout. The
         * lookups search only this row, so other rows with the same ids don't clash.
         */
        fun bind(view: View): ItemLanguageOneTimeBinding = ItemLanguageOneTimeBinding(
            view as ConstraintLayout,
            view.findViewById(R.id.selected_icon),
            view.findViewById(R.id.selected_name),
            view.findViewById(R.id.language_name)
        )
    }
}
