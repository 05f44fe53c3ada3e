package app.handlers

import ads.common.FacebookUtils
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import video.downloader.save.video.social.media.view.activities.MainActivity

// MainActivity.kt — InstallStateUpdatedListener for flexible in-app update.
class UpdateInstallListener(val activity: MainActivity) : InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) {

        val mainActivity = activity
        // 11: update downloaded
        if (state.installStatus() == 11) {
            try {
                // The downloaded-update prompt is skipped once the activity is finishing. All
                // other install states are ignored.
                if (!mainActivity.isFinishing()) {
                    FacebookUtils.showUpdateDownloaded(mainActivity, MainActivityCallback(mainActivity, 9))
                }
            } catch (e: Exception) {
                // If showing the prompt throws, the update is completed at once.
                mainActivity.appUpdateManager?.completeUpdate()
            }
        }
    }
}
