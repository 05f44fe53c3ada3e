/*
 * Runs the same blocking, sixty-second-capped parse, but calls BrowserViewModel.prepare first and
 * posts the VideoInfo, or a "Timedout" placeholder, to dashboardResult. An outer catch turns any
 * other failure, from prepare or the parse, into a printed stack trace.
 */
package app.brasatro

import android.util.Log
import ads.common.FacebookUtils
import video.downloader.save.video.social.media.models.entities.VideoInfo
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class DashboardParseStarter(private val url: String, private val host: BrowserViewModel) {

    fun run() {
        try {
            BrowserViewModel.prepare(host)
            Log.e("parsing", "getParsedLinkFromDashboard url $url")
            Log.e("TimeoutTest", "Started")
            runBlocking {
                try {
                    // The inner catch handles the timeout first, so it never reaches the outer
                    // handler.
                    withTimeout(60000L) {
                        FacebookUtils.parseVideoPage(url) {
                            Log.e("onloaded", "called ${it.status}  ${it.url}")
                            (host.adManager.dashboardResult).postValue(it)
                            Log.e("TimeoutTest", "Success")
                        }
                    }
                } catch (t: TimeoutCancellationException) {
                    FacebookUtils.logError("TimeoutTest", "TimedOuuutttt")
                    val info = VideoInfo().apply { status = "Timedout" }
                    (host.adManager.dashboardResult).postValue(info)
                }
            }
        } catch (e: Exception) {
            // Nothing is posted to dashboardResult on this path.
            e.printStackTrace()
        }
    }
}
