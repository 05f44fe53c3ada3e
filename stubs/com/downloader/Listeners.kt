// Stand-in for PRDownloader's listener interfaces (com.downloader); written for this app.
package com.downloader

fun interface OnStartOrResumeListener {
    fun onStartOrResume()
}

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

fun interface OnPauseListener {
    fun onPause()
}

fun interface OnCancelListener {
    fun onCancel()
}

interface OnDownloadListener {
    fun onDownloadComplete()

    fun onError(error: Error)
}
