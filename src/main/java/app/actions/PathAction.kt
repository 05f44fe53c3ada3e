package app.actions

import android.app.Activity
import android.media.MediaScannerConnection

/**
 * Asks the media scanner to look at [path] again after its file was deleted or found missing, so
 * the media store drops the file's row. The menus pass [mode] 2 or 3 (All Videos) and 4 or 5
 * (downloads); every mode scans.
 */
class PathAction(private val path: String, private val mode: Int) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        MediaScannerConnection.scanFile(activity.applicationContext, arrayOf(path), null) { _, _ -> }
    }
}
