package app.ads.callbacks

import ads.common.AppConstants
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

class DashboardActionRunner(
    private val fragment: DashboardFragment,
    private val actionId: Int,
) : () -> Unit {
    /**
     * Any actionId other than 0 or 1 resets the view model, then reloads AppConstants.currentUrl.
     */
    override fun invoke() {
        when (actionId) {
            0 -> {
                fragment.sharedRepository.userInteraction.i(false)
                fragment.viewModel.adManager.pendingItem = null
            }
            1 ->
                AppConstants.pendingAction = null
            else -> {
                fragment.viewModel.reset()
                val viewModel = fragment.viewModel
                viewModel.adManager.loadData(AppConstants.currentUrl, true)
            }
        }
    }
}
