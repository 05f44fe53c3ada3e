package video.downloader.save.video.social.media.databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** Binding of layout_snack_bar, included in dashboard_layout as snackBar. */
class LayoutSnackBarBinding(
    val root: LinearLayout,
    val btnNotif: TextView,
    val ivNotif: ImageView,
    val tvNotifDesc: TextView,
    val tvNotifTitle: TextView
)
