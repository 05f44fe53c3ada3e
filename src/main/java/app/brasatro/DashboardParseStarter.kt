package app.brasatro

import android.util.Log
import ads.common.FacebookUtils
import app.brasatro.model.VideoInfo
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class DashboardParseStarter(private val url: String, private val host: ParseHost) {

    /**
     * Posts to dashboardResult. It is the only starter with an outer catch.
     */
    fun run() {
        try {
            ParseHost.prepare(host)
            Log.e("parsing", "getParsedLinkFromDashboard url $url")
            Log.e("TimeoutTest", "Started")
            runBlocking {
                try {
                    // 60000 ms = 60 seconds.
                    withTimeout(60000L) {
                        FacebookUtils.parseVideoPage(url) {
                            Log.e("onloaded", "called ${it.status}  ${it.url}")
                            (host.adManager.dashboardResult).post(it)
                            Log.e("TimeoutTest", "Success")
                        }
                    }
                } catch (t: TimeoutCancellationException) {
                    FacebookUtils.logError("TimeoutTest", "TimedOuuutttt")
                    val info = VideoInfo().apply { status = "Timedout" }
                    (host.adManager.dashboardResult).post(info)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
