/*
 * Suspends for one second, then selects the dashboard tab at index 1 if the view and tab exist. It
 * then resets pendingTabSwitch to false, even when no tab was found.
 */
package app.ads.callbacks

import com.google.android.material.tabs.TabLayout
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

suspend fun selectTabAfterDelay(dashboard: DashboardFragment) {
    delay(1.toDuration(DurationUnit.SECONDS))
    val tabLayout = dashboard.view?.findViewById<TabLayout>(R.id.tablayout)
    tabLayout?.getTabAt(1)?.select()
    dashboard.repository.pendingTabSwitch.value = false
}
