/*
 * Parses the page at url once, blocking the calling thread for up to sixty seconds. It then posts
 * either the parsed VideoInfo or a placeholder whose status is "Timedout". Only the timeout is
 * caught here, so any other exception from the parse leaves run to its caller.
 */
package app.brasatro

import android.util.Log
import ads.common.FacebookUtils
import video.downloader.save.video.social.media.models.entities.VideoInfo
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * Posts to fallbackResult rather than linkResult. Unlike the other starters, it does not call
 * BrowserViewModel.prepare first.
 */
class BrowserParseStarter(private val url: String, private val host: BrowserViewModel) {

    fun run() {
        Log.e("TimeoutTest", "getParsedLinkFromBrowser: ${url}")
        Log.e("TimeoutTest", "Started")
        runBlocking {
            try {
                // After 60000 ms this throws TimeoutCancellationException, which the catch below
                // turns into a result.
                withTimeout(60000L) {
                    FacebookUtils.parseVideoPage(url) {
                        Log.e("onloaded", "called ${it.status}  ${it.url}")
                        (host.adManager.fallbackResult).postValue(it)
                        Log.e("TimeoutTest", "Success")
                    }
                }
            } catch (t: TimeoutCancellationException) {
                FacebookUtils.logError("TimeoutTest", "TimedOuuutttt")
                val info = VideoInfo().apply { status = "Timedout" }
                (host.adManager.fallbackResult).postValue(info)
            }
        }
    }
}
