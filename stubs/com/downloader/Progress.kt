// Stand-in for PRDownloader's Progress, Error and Status (com.downloader); written for this app.
package com.downloader

/** Bytes written so far and the file's size (-1 when the server does not say). */
class Progress(val currentBytes: Long, val totalBytes: Long)

/** Why a download stopped: the server answered with an error status, or the connection failed. */
class Error(val isServerError: Boolean = false, val isConnectionError: Boolean = false)

enum class Status { QUEUED, RUNNING, PAUSED, COMPLETED, CANCELLED, FAILED }
