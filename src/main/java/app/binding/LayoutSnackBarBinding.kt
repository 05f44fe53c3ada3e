package app.binding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** The dashboard's download-complete bar (layout_snack_bar, included as snackBar). */
class LayoutSnackBarBinding(
    val root: LinearLayout,
    val btnNotif: TextView,
    val ivNotif: ImageView,
    val tvNotifDesc: TextView,
    val tvNotifTitle: TextView,
)
