/*
 * On every scroll change in the view tree it is registered with, this finds the browser fragment's
 * web view by id and calls resumeTimers on it. Any exception is printed and swallowed.
 */
package app.ads.callbacks

import android.view.ViewTreeObserver
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.utils.custom_views.ObservableWebView

class ScrollResumeListener(private val fragment: BrowserFragment) : ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        fragment.run {
            try {
                view?.findViewById<ObservableWebView>(R.id.webViewBrowser)?.resumeTimers()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
