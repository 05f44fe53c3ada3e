/*
 * Runs one deferred step for the dashboard screen, chosen by an integer code given at
 * construction; observers post instances to the main looper or to the fragment's view. Many codes
 * pass a DashboardCallback or DashboardActionLambda, each carrying its own code, to
 * FacebookUtils.runIfFragmentActive. Other codes dismiss the loading dialog, switch the pager, or
 * write the isPermissionDialogDisplayed flag to tinyDb.
 */
package app.ads.callbacks

import android.util.Log
import androidx.viewpager2.widget.ViewPager2
import ads.common.AppConstants
import ads.common.FacebookUtils
import ads.common.FragmentAction
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

class DashboardTask(private val fragment: DashboardFragment, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> FacebookUtils.runIfFragmentActive(fragment, DashboardCallback(fragment, 13))
            1 -> {
                Log.e("DEBUG_TAG", "checkCopiedLink isFromPremium ${AppConstants.isFromPremium}")

                // The copied-link check is skipped while AppConstants.isFromPremium is set.
                if (!AppConstants.isFromPremium) {
                    fragment.checkCopiedLink()
                }
            }

            2 -> fragment.setupLayoutListener(DashboardCallback(fragment, 7))
            3 -> fragment.tinyDb.putBoolean("isPermissionDialogDisplayed", false)
            4 ->fragment.let { FacebookUtils.runIfFragmentActive(it, DashboardCallback(it, 8))}
            5 -> FacebookUtils.runIfFragmentActive(fragment, FragmentAction.DEFAULT)
            6 -> FacebookUtils.runIfFragmentActive(fragment, DashboardActionLambda(fragment, 8))
            // Codes 7 and 8 are posted by DashboardObserver after a video result arrives; a null
            // dialog makes the call do nothing.
            7 ->     fragment.loadingDialog?.dismiss()
            8 ->  fragment.loadingDialog?.dismiss()

            9 -> FacebookUtils.runIfFragmentActive(fragment, DashboardCallback(fragment, 14))
            10 -> FacebookUtils.runIfFragmentActive(fragment, DashboardCallback(fragment, 15))
            11 -> FacebookUtils.runIfFragmentActive(fragment, DashboardActionLambda(fragment, 9))
            12 -> FacebookUtils.runIfFragmentActive(fragment, DashboardActionLambda(fragment, 7))
            // Moves the pager to page index 1 with smooth scrolling; nothing happens when binding
            // or pagerView is null.
            13 -> (fragment.binding?.pagerView as ViewPager2?)?.setCurrentItem(1, true)
            14 -> fragment.tinyDb.putBoolean("isPermissionDialogDisplayed", false)
            15 -> FacebookUtils.runIfFragmentActive(fragment, DashboardCallback(fragment, 3))
            16 -> FacebookUtils.runIfFragmentActive(fragment, DashboardCallback(fragment, 12))
            17 -> FacebookUtils.runIfFragmentActive(fragment, DashboardActionLambda(fragment, 2))
            // Codes 18, 22 and 25, and any code outside 0 to 27, set the flag to true; codes 3,
            // 14, 19, 20, 23, 24, 26 and 27 set it to false.
            18 -> fragment.tinyDb.putBoolean("isPermissionDialogDisplayed", true)
            19 -> fragment.tinyDb.putBoolean("isPermissionDialogDisplayed", false)
            20 -> fragment.tinyDb.putBoolean("isPermissionDialogDisplayed", false)
           21 -> FacebookUtils.runIfFragmentActive(fragment, DashboardCallback(fragment, 19))
            22 -> fragment.tinyDb.putBoolean("isPermissionDialogDisplayed", true)
            23 -> fragment.tinyDb.putBoolean("isPermissionDialogDisplayed", false)
            24 -> fragment.tinyDb.putBoolean("isPermissionDialogDisplayed", false)
            25 -> fragment.tinyDb.putBoolean("isPermissionDialogDisplayed", true)
            26 -> fragment.tinyDb.putBoolean("isPermissionDialogDisplayed", false)
            27 -> fragment.tinyDb.putBoolean("isPermissionDialogDisplayed", false)
            else -> fragment.tinyDb.putBoolean("isPermissionDialogDisplayed", true)
        }
    }
}
