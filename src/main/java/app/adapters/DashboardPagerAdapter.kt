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
     * All four pages are built once and returned as the same instances. Only positions 0–3 are
     * valid; 3 is the browser tab.
     */
    var fragments: ArrayList<Fragment> = arrayListOf()

    init {
        fragments.add(DownloadFragment())
        // The host fragment must be a DashboardFragment, or constructing the adapter throws.
        fragments.add(DownloadListFragment().also { it.dashboardFragment = fragment as DashboardFragment })
        fragments.add(MenuFragment())
        fragments.add(BrowserFragment())
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return 4
    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
