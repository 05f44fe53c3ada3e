/*
 * Routes dashboard clicks by the mode fixed at construction. Mode 0 posts a DashboardTask, mode 1
 * runs a DashboardCallback only while the fragment is active, and modes 2 to 5 post selectedOption
 * 1 to 4.
 */
package app.ads.callbacks

import android.view.View
import ads.common.FacebookUtils
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

class DashboardClickListener2(
    private val fragment: DashboardFragment,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // When the fragment has no view, the safe call skips post and the task is dropped.
                fragment.view?.post(DashboardTask(fragment,15) )
            }
            1->{
                FacebookUtils.runIfFragmentActive(fragment, DashboardCallback(fragment,4))
            }
            2->{
                fragment.mainViewModel.selectedOption.postValue(1)
            }
            3->{
                fragment.mainViewModel.selectedOption.postValue(2)
            }
            4->{
                fragment.mainViewModel.selectedOption.postValue(3)
            }
            5->{
                fragment.mainViewModel.selectedOption.postValue(4)
            }
            else->{
                // Any other mode, including negatives, posts 5.
                fragment.mainViewModel.selectedOption.postValue(5)
            }
        }
    }
}
