// Stand-in for PRDownloader's clean-up run (PRDownloader.cleanUp(days)); written for this app.
package tasks

import downloads.DownloadSettings

/** Drops the partial files of downloads left untouched for 30 days. */
class CleanupTask : Runnable {
    override fun run() {
        DownloadSettings.instance.database?.removeUnwanted(DAYS)
    }

    private companion object {
        const val DAYS = 30
    }
}
