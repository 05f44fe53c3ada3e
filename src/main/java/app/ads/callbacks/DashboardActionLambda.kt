package app.ads.callbacks

import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

/**
 * Steps DashboardTask runs while the dashboard is attached. Kind 7 (posted once the splash is
 * ready) offers the splash rating scenario; kind 9 (posted when the dashboard is set up) loads the
 * exit interstitial. Kinds 2 and 8 have no known body and do nothing.
 */
class DashboardActionLambda(private val fragment: DashboardFragment, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(activity: Any?): Any? {
        when (kind) {
            7 -> fragment.showRatingByScenario(0)
            9 -> DashboardFragment.loadExitInterstitial(fragment)
        }
        return Unit
    }
}
