/*
 * Stores onPauseNotFromNotif as true in tinyDB and does nothing else.
 */
package app.handlers

import video.downloader.save.video.social.media.view.activities.MainActivity

class PauseFlagCoroutine(private val activity: MainActivity) {
    fun run() {
        activity.tinyDB.putBoolean(
            "onPauseNotFromNotif",
            true
        )
    }
}
