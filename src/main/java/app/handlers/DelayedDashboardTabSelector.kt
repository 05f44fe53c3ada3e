/*
 * After a 100 ms delay, switches the dashboard's pager to page index 2 if the nav host's first
 * child is a DashboardFragment, then lets the activity handle its incoming intent.
 */
package app.handlers

import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.delay
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

suspend fun delayedDashboardTabSelector(navFragment: NavHostFragment?, activity: MainActivity) {
    delay(100L)
    val frag = navFragment?.childFragmentManager?.fragments?.get(0)
    if (frag is DashboardFragment) {
        (frag.binding?.pagerView as ViewPager2?)?.setCurrentItem(2)
    }
    activity.handleIncomingIntent()
}
