/*
 * Inflates the main activity's layout, whose root is itself the fragment container, so no child
 * views are looked up.
 */
package video.downloader.save.video.social.media.databinding

import android.view.LayoutInflater
import androidx.fragment.app.FragmentContainerView
import video.downloader.save.video.social.media.R

/**
 * View binding of layout/activity_main: the root is the NavHostFragment container.
 */
class ActivityMainBinding private constructor(val root: FragmentContainerView) {

    companion object {
        /**
         * The cast throws if the root is another view type.
         */
        fun inflate(inflater: LayoutInflater): ActivityMainBinding =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as FragmentContainerView)
    }
}
