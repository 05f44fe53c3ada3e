package app.download.work

import android.media.MediaScannerConnection
import android.net.Uri

/** Ends a media scan the caller does not wait for; [kind] names the caller. */
class ScanCompletionListener(private val kind: Int) : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {}
}
