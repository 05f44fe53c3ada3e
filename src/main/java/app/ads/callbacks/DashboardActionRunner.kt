/*
 * Runs one of three dashboard actions, chosen by actionId, when invoked as a plain function: 0
 * clears the pending interaction flag and the pending ad item, 1 drops the global pending action,
 * and any other value resets the view model and reloads the current URL.
 */
package app.ads.callbacks

import ads.common.AppConstants
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

class DashboardActionRunner(
    private val fragment: DashboardFragment,
    private val actionId: Int,
) : () -> Unit {
    override fun invoke() {
        when (actionId) {
            0 -> {
                fragment.repository.userInteraction.postValue(false)
                fragment.mainViewModel.adManager.pendingItem = null
            }
            1 ->
                AppConstants.pendingAction = null
            else -> {
                fragment.mainViewModel.reset()
                val viewModel = fragment.mainViewModel
                viewModel.adManager.loadData(AppConstants.currentUrl, true)
            }
        }
    }
}
