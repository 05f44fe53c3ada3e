package video.downloader.save.video.social.media.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * View binding of layout/bottom_sheet_menu_layout, the downloads list's item menu: the name, the
 * close icon and one row per action.
 */
class BottomSheetMenuLayoutBinding(
    val root: ConstraintLayout,
    val closeBottomSheet: ImageView,
    val copyLinkIcon: ImageView,
    val copyLinkItem: ConstraintLayout,
    val deleteIcon: ImageView,
    val deleteIconCompleted: ImageView,
    val deleteItem: ConstraintLayout,
    val deleteItemCompleted: ConstraintLayout,
    val line: View,
    val playNowIcon: ImageView,
    val playNowItem: ConstraintLayout,
    val renameIcon: ImageView,
    val renameItem: ConstraintLayout,
    val repostIcon: ImageView,
    val repostItem: ConstraintLayout,
    val shareIcon: ImageView,
    val shareItem: ConstraintLayout,
    val videoName: TextView
)
