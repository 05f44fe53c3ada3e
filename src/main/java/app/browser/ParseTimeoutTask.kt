package app.browser

import android.os.Handler
import java.util.TimerTask

/**
 * The reels sheet's parse timeout: the timer is cancelled once the download sheet opens, so when
 * this runs the page gave no video in time, and the sheet closes (on the main thread).
 */
class ParseTimeoutTask(private val handler: Handler, private val sheet: DownloadFragment) : TimerTask() {
    override fun run() {
        cancel()
        handler.post { sheet.dismissParsing(true) }
    }
}
