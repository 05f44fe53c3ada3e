package app.ads.callbacks

import android.app.Activity
import androidx.navigation.fragment.NavHostFragment
import video.downloader.save.video.social.media.R

/**
 * Menu tab actions run through runIfFragmentActive (posted by ActionRunnable): kind 3 opens the
 * language settings screen over the dashboard.
 */
class MenuCallback(
    val fragment: MenuFragment,
    val kind: Int
) : (Activity) -> Unit {

    override fun invoke(activity: Activity) {
        when (kind) {
            3 -> NavHostFragment.findNavController(fragment)
                .navigate(R.id.action_dashboard_fragment_to_insideSettingLanguageFragment)
        }
    }
}
