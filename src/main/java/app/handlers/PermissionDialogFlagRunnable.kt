/*
 * Writes the isPermissionDialogDisplayed preference when run: mode 0 stores true, while mode 1 and
 * every other mode store false, as mode 2 does when posted after a permission grant.
 */
package app.handlers

import video.downloader.save.video.social.media.view.activities.AllVidoesActivity

class PermissionDialogFlagRunnable(
    private val activity: AllVidoesActivity,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                activity.tinyDB.putBoolean("isPermissionDialogDisplayed", true)
            }
            1 -> {
                activity.tinyDB.putBoolean("isPermissionDialogDisplayed", false)
            }
            else -> {
                activity.tinyDB.putBoolean("isPermissionDialogDisplayed", false)
            }
        }
    }
}
