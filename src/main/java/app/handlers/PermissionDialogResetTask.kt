/*
 * Clears isPermissionDialogDisplayed in tinyDB when run. Both branches write false, so mode does
 * not change the outcome.
 */
package app.handlers

import video.downloader.save.video.social.media.view.activities.MainActivity

class PermissionDialogResetTask(private val activity: MainActivity, private val mode: Int) :
    Runnable {

    override fun run() {
        when (mode) {
            0 -> activity.tinyDB.putBoolean("isPermissionDialogDisplayed", false)
            else -> activity.tinyDB.putBoolean("isPermissionDialogDisplayed", false)
        }
    }
}
