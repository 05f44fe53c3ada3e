/*
 * Records in tinyDb that the permission dialog has been displayed.
 */
package app.handlers

import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

fun VideoPlayerActivity.markPermissionDialogShown() {
    tinyDb.putBoolean("isPermissionDialogDisplayed", true)
}
