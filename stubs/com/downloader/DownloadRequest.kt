// Stand-in for PRDownloader's DownloadRequest and its download task (com.downloader); written for this app.
package com.downloader

import downloads.DownloadQueue
import downloads.DownloadSettings
import executors.DownloadCore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection

/**
 * One file to fetch. The bytes go to "<fileName>.temp" in dirPath, which is renamed to fileName
 * once complete; a paused or failed download keeps it, and the next start or resume asks the
 * server for the rest (HTTP Range). Every listener runs on the main thread.
 */
class DownloadRequest(val url: String?, val dirPath: String?, val fileName: String?) {
    var onStartOrResumeListener: OnStartOrResumeListener? = null
    var onProgressListener: OnProgressListener? = null
    var onPauseListener: OnPauseListener? = null
    var onCancelListener: OnCancelListener? = null
    var onDownloadListener: OnDownloadListener? = null

    /** The same url, folder and name always give the same id. */
    val downloadId: Int = "$url${File.separator}$dirPath${File.separator}$fileName".hashCode()

    @Volatile
    var status = Status.QUEUED
        private set

    /** True while a task is transferring; guarded by this. */
    private var working = false
    private val transferLock = Any()

    val file: File get() = File(dirPath, fileName)
    val tempFile: File get() = File(dirPath, "$fileName.temp")

    /**
     * Queues the download and returns its id. If a download of the same id is still queued,
     * running or paused, that one goes on (a paused one resumes) and reports to this request's
     * listeners.
     */
    fun start(listener: OnDownloadListener): Int {
        onDownloadListener = listener
        val queued = DownloadQueue.add(this)
        if (queued !== this) {
            queued.takeListeners(this)
            queued.resume()
        } else {
            submit()
        }
        return downloadId
    }

    @Synchronized
    private fun takeListeners(other: DownloadRequest) {
        onStartOrResumeListener = other.onStartOrResumeListener
        onProgressListener = other.onProgressListener
        onPauseListener = other.onPauseListener
        onCancelListener = other.onCancelListener
        onDownloadListener = other.onDownloadListener
    }

    @Synchronized
    internal fun pause() {
        if (status == Status.RUNNING || status == Status.QUEUED) status = Status.PAUSED
    }

    @Synchronized
    internal fun resume() {
        if (status != Status.PAUSED) return
        status = Status.QUEUED
        submit()
    }

    internal fun cancel() {
        synchronized(this) {
            if (status == Status.COMPLETED || status == Status.FAILED || status == Status.CANCELLED) return
            status = Status.CANCELLED
            // A running task cleans up itself when it sees the status.
            if (working) return
        }
        finishCancelled()
    }

    private fun submit() {
        DownloadCore.getInstance().executorSupplier.downloadExecutor.execute { run() }
    }

    private fun run() {
        // One transfer at a time per request, so a resume waits until a pause has closed the file.
        synchronized(transferLock) { transfer() }
    }

    private fun transfer() {
        synchronized(this) {
            when (status) {
                Status.PAUSED -> {
                    post { onPauseListener?.onPause() }
                    return
                }
                Status.QUEUED -> {
                    status = Status.RUNNING
                    working = true
                }
                else -> return
            }
        }
        post { onStartOrResumeListener?.onStartOrResume() }
        val settings = DownloadSettings.instance
        settings.database?.save(this)
        var connection: HttpURLConnection? = null
        var complete: Boolean
        try {
            var from = if (tempFile.exists()) tempFile.length() else 0L
            connection = settings.httpClient.connect(url, from)
            val code = connection.responseCode
            if (code == HTTP_RANGE_NOT_SATISFIABLE && from > 0) {
                // The partial file already holds the whole file.
                complete = true
                post { onProgressListener?.onProgress(Progress(from, from)) }
            } else if (code !in 200..299) {
                fail(Error(isServerError = true))
                return
            } else {
                // A server that ignores the Range header sends the whole file again.
                if (code != HttpURLConnection.HTTP_PARTIAL) from = 0L
                val length = connection.contentLengthLong
                complete = copy(connection, from, if (length < 0) -1L else from + length)
            }
        } catch (e: IOException) {
            if (status == Status.RUNNING) {
                fail(Error(isConnectionError = true))
                return
            }
            complete = false
        } finally {
            connection?.disconnect()
        }
        finish(complete)
    }

    /** Appends the response to the partial file while running; true when the whole body came. */
    private fun copy(connection: HttpURLConnection, from: Long, total: Long): Boolean {
        tempFile.parentFile?.mkdirs()
        var current = from
        var lastPost = 0L
        connection.inputStream.use { input ->
            FileOutputStream(tempFile, from > 0).use { output ->
                val buffer = ByteArray(BUFFER_SIZE)
                while (status == Status.RUNNING) {
                    val read = input.read(buffer)
                    if (read == -1) {
                        val progress = Progress(current, if (total < 0) current else total)
                        post { onProgressListener?.onProgress(progress) }
                        return true
                    }
                    output.write(buffer, 0, read)
                    current += read
                    val now = System.currentTimeMillis()
                    if (now - lastPost >= PROGRESS_INTERVAL) {
                        lastPost = now
                        val progress = Progress(current, total)
                        post { onProgressListener?.onProgress(progress) }
                    }
                }
            }
        }
        return false
    }

    /** Decides, under the lock, how a transfer that left its loop ends. */
    private fun finish(complete: Boolean) {
        val ended: Status
        synchronized(this) {
            working = false
            if (complete && status != Status.CANCELLED) status = Status.COMPLETED
            ended = status
        }
        when (ended) {
            Status.COMPLETED -> {
                file.delete()
                if (!tempFile.renameTo(file)) {
                    fail(Error(isConnectionError = true))
                    return
                }
                DownloadQueue.remove(this)
                DownloadSettings.instance.database?.remove(downloadId)
                post { onDownloadListener?.onDownloadComplete() }
            }
            Status.PAUSED -> {
                DownloadSettings.instance.database?.save(this)
                post { onPauseListener?.onPause() }
            }
            Status.CANCELLED -> finishCancelled()
            // QUEUED: resumed before this task stopped; the next task carries on.
            else -> {}
        }
    }

    private fun finishCancelled() {
        tempFile.delete()
        DownloadQueue.remove(this)
        DownloadSettings.instance.database?.remove(downloadId)
        post { onCancelListener?.onCancel() }
    }

    private fun fail(error: Error) {
        synchronized(this) {
            working = false
            status = Status.FAILED
        }
        DownloadQueue.remove(this)
        post { onDownloadListener?.onError(error) }
    }

    private fun post(block: () -> Unit) {
        DownloadCore.getInstance().executorSupplier.mainThreadExecutor.execute(block)
    }

    private companion object {
        const val BUFFER_SIZE = 8192
        const val PROGRESS_INTERVAL = 100L
        const val HTTP_RANGE_NOT_SATISFIABLE = 416
    }
}
