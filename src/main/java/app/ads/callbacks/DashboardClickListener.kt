/*
 * Handles a dashboard click: it pauses the fragment's ad helper, clears the shared backCancel
 * flag, swaps the alert dialog for the loading dialog, and then runs DashboardParseStarter for url
 * on the view model's scope with the IO dispatcher. The parse is launched and not awaited, so
 * copyPostLink runs and onClick returns before parsing finishes.
 */
package app.ads.callbacks

import android.app.Activity
import android.util.Log
import android.view.View
import ads.common.FacebookUtils
import androidx.lifecycle.viewModelScope
import app.brasatro.DashboardParseStarter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

class DashboardClickListener(
    val fragment: DashboardFragment,
    val backCancel : Ref.BooleanRef,
    val url: String,
    val contextRef: Activity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        FacebookUtils.logTest("HomeNativeBannerExperiment call pause from dashboard ${fragment.adHelper.paused}")
        // Set before pause() is called, so the flag already holds true while pause runs.
        fragment.adHelper.pausedFromDashboard = true
        fragment.adHelper.pause()
        Log.e("AnalysingDialogCheck", "Showing from DashboardFrag; rlopen")
        backCancel.element = false
        fragment.alertDialog?.dismiss()
        fragment.loadingDialog?.show()
        val viewModel = fragment.mainViewModel
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            DashboardParseStarter(url, viewModel).run()
        }
        FacebookUtils.copyPostLink(contextRef, "")
    }
}
