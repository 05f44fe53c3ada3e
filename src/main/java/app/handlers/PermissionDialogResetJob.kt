/*
 * Waits 1500 ms and then clears isPermissionDialogDisplayed. invoke(Boolean) launches it for
 * branch 5 whatever the Boolean is.
 */
package app.handlers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import video.downloader.save.video.social.media.view.activities.MainActivity

class PermissionDialogResetJob(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(1500L)
        activity.tinyDB.putBoolean("isPermissionDialogDisplayed", false)
    }
}
