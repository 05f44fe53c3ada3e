/*
 * Inflates the splash layout and exposes its notice text.
 */
package video.downloader.save.video.social.media.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import video.downloader.save.video.social.media.R

/**
 * View binding of layout/splash_screen_layout. textShow is the "may contain ads" notice.
 */
class SplashScreenLayoutBinding private constructor(
    val root: ConstraintLayout,
    val textShow: TextView
) {

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SplashScreenLayoutBinding {
            // attachToRoot is false, so inflate returns the splash view itself. It is added to the
            // parent just after, when asked, and a null parent gets nothing.
            val view = inflater.inflate(R.layout.splash_screen_layout, parent, false)
            if (attachToParent) parent?.addView(view)
            return SplashScreenLayoutBinding(view as ConstraintLayout, view.findViewById(R.id.text_show))
        }
    }
}
