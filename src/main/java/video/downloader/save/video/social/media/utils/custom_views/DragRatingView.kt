package video.downloader.save.video.social.media.utils.custom_views

import android.content.Context
import android.util.AttributeSet
import android.widget.RatingBar
import app.items.ItemAction

/** The rating dialog's star bar: a RatingBar that also holds the dialog's callback. */
class DragRatingView(context: Context, attrs: AttributeSet?) : RatingBar(context, attrs) {
    var callback: ItemAction? = null
}
