package app.ads.callbacks

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

/**
 * Steps the dashboard runs while it is active. Kind 10 observes AdManager.pendingTabSwitch: when a
 * switch to the Downloads tab is pending, the tab is selected a moment later. Kinds 3 and 4 (run
 * from onResume and onViewCreated) have no step of their own.
 */
class DashboardAction(private val fragment: DashboardFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            10 -> if (value == true) fragment.lifecycleScope.launch { selectTabAfterDelay(fragment) }
        }
    }
}
