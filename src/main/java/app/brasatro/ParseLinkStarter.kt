/*
 * Calls BrowserViewModel.prepare, then parses url on the calling thread under a sixty-second cap
 * and posts the VideoInfo, or a "Timedout" placeholder, to linkResult. There is no outer catch, so
 * exceptions from prepare or the parse propagate out of run.
 */
package app.brasatro

import android.util.Log
import ads.common.FacebookUtils
import video.downloader.save.video.social.media.models.entities.VideoInfo
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class ParseLinkStarter(private val url: String, private val host: BrowserViewModel) {
    fun run() {
        BrowserViewModel.prepare(host)
        Log.e("TimeoutTest", "getParsedLink url $url")
        Log.e("TimeoutTest", "Started")
        Log.e("HttpLinkParsing", "Started")
        runBlocking {
            try {
                // The 60000 ms timeout raises the only exception handled here.
                withTimeout(60000L) {
                    FacebookUtils.parseVideoPage(url) {
                        Log.e("onloaded", "called ${it.status}  ${it.url}")
                        (host.adManager.linkResult).postValue(it)
                        Log.e("TimeoutTest", "Success")
                        Log.e("HttpLinkParsing", "Success")
                    }
                }
            } catch (t: TimeoutCancellationException) {
                FacebookUtils.logError("TimeoutTest", "TimedOuuutttt")
                val info = VideoInfo().apply { status = "Timedout" }
                (host.adManager.linkResult).postValue(info)
            }
        }
    }
}
