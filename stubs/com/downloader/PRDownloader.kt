// Stand-in for the PRDownloader library's entry point (com.downloader.PRDownloader); written for this app.
package com.downloader

import downloads.DownloadQueue

object PRDownloader {
    /** A request for url, saved as dirPath/fileName; it runs once started. */
    @JvmStatic
    fun download(url: String?, dirPath: String?, fileName: String?): DownloadRequestBuilder =
        DownloadRequestBuilder(url, dirPath, fileName)

    /** Stops the transfer and keeps the partial file for a resume. */
    @JvmStatic
    fun pause(downloadId: Int) {
        DownloadQueue.get(downloadId)?.pause()
    }

    /** Continues a paused download where it stopped. */
    @JvmStatic
    fun resume(downloadId: Int) {
        DownloadQueue.get(downloadId)?.resume()
    }

    /** Stops the download and deletes its partial file. */
    @JvmStatic
    fun cancel(downloadId: Int) {
        DownloadQueue.get(downloadId)?.cancel()
    }
}

class DownloadRequestBuilder(private val url: String?, private val dirPath: String?, private val fileName: String?) {
    fun build(): DownloadRequest = DownloadRequest(url, dirPath, fileName)
}
