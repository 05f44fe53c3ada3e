/*
 * Runnable that, when run, hands the url to a DashboardUrlDialogHandler through
 * runIfFragmentActive, passing mode 0 as given and mapping every other mode to 1.
 */
package app.ads.callbacks

import ads.common.FacebookUtils
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

class DashboardUrlTask(
    private val fragment: DashboardFragment,
    private val url: String,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> FacebookUtils.runIfFragmentActive(fragment, DashboardUrlDialogHandler(fragment, url, 0))
            else -> FacebookUtils.runIfFragmentActive(fragment, DashboardUrlDialogHandler(fragment, url, 1))
        }
    }
}
