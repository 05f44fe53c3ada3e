package app.ads.callbacks

import ads.common.FacebookUtils
import android.app.Activity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

/**
 * Dashboard steps posted through DashboardTask: 7 (the splash is ready) offers the rating by the
 * splash scenario; 2 (a shared file came in without media permission) asks for it. Kinds 8 and 9
 * have no step of their own.
 */
class DashboardActionLambda(private val fragment: DashboardFragment, private val kind: Int) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        when (kind) {
            7 -> fragment.showRatingByScenario(0)
            2 -> FacebookUtils.requestMediaPermissions(activity, FacebookUtils.permissions, {}, {})
        }
    }
}
