// Stand-in for PRDownloader's request queue (DownloadRequestQueue); written for this app.
package downloads

import com.downloader.DownloadRequest
import com.downloader.Status
import executors.DownloadCore
import java.util.concurrent.ConcurrentHashMap

/** The downloads not yet completed, cancelled or failed, by id. */
object DownloadQueue {
    private val requests = ConcurrentHashMap<Int, DownloadRequest>()

    /** Makes the executors ready before the first download. */
    @JvmStatic
    fun initialize() {
        DownloadCore.getInstance()
    }

    fun get(downloadId: Int): DownloadRequest? = requests[downloadId]

    /** Adds the request, unless one with its id is still queued, running or paused: that one is returned. */
    @Synchronized
    fun add(request: DownloadRequest): DownloadRequest {
        val current = requests[request.downloadId]
        if (current != null && (current.status == Status.QUEUED || current.status == Status.RUNNING || current.status == Status.PAUSED)) {
            return current
        }
        requests[request.downloadId] = request
        return request
    }

    fun remove(request: DownloadRequest) {
        requests.remove(request.downloadId, request)
    }
}
