package app.ads.callbacks

import ads.common.FacebookUtils
import video.downloader.save.video.social.media.R

/**
 * Work the browser tab posts to its views. Mode 0 loads the logged-in home page, 1 the watch page,
 * 2 says the device is offline, 3 reloads the logged-out watch page after a log-out, and 4 says
 * there is no log-in to end.
 */
class BrowserRunnable(private val fragment: BrowserFragment, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> fragment.setUpWebDesktop()
            1, 3 -> fragment.setUpWebNormal()
            2 -> fragment.context?.let {
                FacebookUtils.noOpHandler(it.applicationContext, it.getString(R.string.text_internet_issue))
            }
            else -> fragment.context?.let {
                FacebookUtils.noOpHandler(it.applicationContext, it.getString(R.string.browser_not_logged_in))
            }
        }
    }
}
