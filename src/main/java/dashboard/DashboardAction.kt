package dashboard

import androidx.lifecycle.lifecycleScope
import app.ads.callbacks.selectTabAfterDelay
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

/**
 * Dashboard actions by kind. Kind 10 observes AdManager.pendingTabSwitch: a true value moves to the
 * downloads tab after a second. Kinds 3 and 4 (run while the fragment is attached, from onResume
 * and onViewCreated) have no known body and do nothing.
 */
class DashboardAction(private val fragment: DashboardFragment, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        if (kind == 10 && value == true) {
            fragment.lifecycleScope.launch { selectTabAfterDelay(fragment) }
        }
        return Unit
    }
}
