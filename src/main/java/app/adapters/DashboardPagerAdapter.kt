package app.adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.ads.callbacks.BrowserFragment
import app.ads.callbacks.DownloadFragment
import app.ads.callbacks.DownloadListFragment
import app.ads.callbacks.MenuFragment
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

class DashboardPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * All four pages are built once and handed out the first time the pager asks; a page asked for
     * again is built anew, and the latest instance is kept here. Only positions 0–3 are valid; 3
     * is the browser tab.
     */
    var fragments: ArrayList<Fragment> = arrayListOf()

    private val hostFragment: Fragment = fragment
    private val handedOut = BooleanArray(4)

    init {
        fragments.add(DownloadFragment())
        // The host fragment must be a DashboardFragment, or constructing the adapter throws.
        fragments.add(DownloadListFragment().also { it.dashboardFragment = fragment as DashboardFragment })
        fragments.add(MenuFragment())
        fragments.add(BrowserFragment())
    }

    override fun createFragment(position: Int): Fragment {
        if (!handedOut[position]) {
            handedOut[position] = true
            return fragments[position]
        }
        val page: Fragment = when (position) {
            0 -> DownloadFragment()
            1 -> DownloadListFragment().also { it.dashboardFragment = hostFragment as DashboardFragment }
            2 -> MenuFragment()
            else -> BrowserFragment()
        }
        fragments[position] = page
        return page
    }

    override fun getItemCount(): Int {
        return 4
    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
