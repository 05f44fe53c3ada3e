/*
 * Starts an FFmpeg merge of a downloaded video stream and a separate audio file into one MP4. It
 * decodes the stored base64 thumbnail, records the item id as a pending merge, flags the merge as
 * in progress and picks the output path. It saves the output name and file on the detail so
 * completion can rename them later. It then runs an FFTask on the AsyncTask thread pool, passing a
 * MergeCompletionCallback that carries the same state.
 */
package app.download.work

import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.util.Log
import ads.common.AppConstants
import ads.common.decodeBase64Bitmap
import ads.common.getDownloadDirectory
import ads.common.logError
import ffmpeg.FFTask
import ffmpeg.FFTaskCounter
import java.io.File
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import video.downloader.save.video.social.media.models.DownloadListItem
import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.entities.MergingDetail

class MergeLaunchJob(
    private val service: ForegroundService,
    private val item: DownloadItem,
    private val position: Int,
    private val detail: MergingDetail,
    private val mergeIndex: Int,
    private val downloadedFile: File?,
    private val imageIndex: Int,
    private val mergeIds: ArrayList<DownloadListItem>,
) {
    operator fun invoke() {
        // The mutable holder lets the completion callback read the decoded bitmap later.
        val thumbNailDecoded = Ref.ObjectRef<Bitmap?>()
        val thumbNailUrl =
            service.preferencesManager.getImageDetail(item.filename, position)?.thumbNail
        thumbNailDecoded.element = decodeBase64Bitmap(thumbNailUrl)
        // A missing list becomes a new one, and the id is added only once, so repeated launches
        // for the same item leave a single entry.
        var arrListTemp: java.util.ArrayList<Int>? =
            service.tinyDB?.getMergeList(AppConstants.mergePendingDownloadsKey)
        if (arrListTemp == null) {
            arrListTemp = java.util.ArrayList<Int>()
        }
        if (!arrListTemp.contains(item.id)) {
            arrListTemp.add(item.id)
        }
        service.tinyDB?.putMergeList(AppConstants.mergePendingDownloadsKey, arrListTemp)
        service.downloadViewModel.mergeInProgress.value = true

        //                    Merge Audio and Video file here
        val outputFile: File
        // For example, an original name of "clip" gives "output_clip.mp4".
        val outputName = "output_" + detail.originalFileName
        detail.outputFileName = outputName
        var outputPath = ""
        // SDK 30 and above uses the shared download directory. Older versions use a
        // VideoDownloader folder under external storage.
        if (Build.VERSION.SDK_INT >= 30) {
            outputFile = File(getDownloadDirectory(), outputName + ".mp4")
            outputPath = outputFile.absolutePath
            detail.outputFile = outputFile
        } else {
            outputFile = File(
                Environment.getExternalStorageDirectory()
                    .toString() + "/VideoDownloader/", outputName + ".mp4"
            )
            outputPath = outputFile.absolutePath
            detail.outputFile = outputFile

        }
        // -c copy copies the streams without re-encoding. -map 1:a:0 takes the first audio track
        // of the second input, and 0:v:0 takes the first video track of the first input. -shortest
        // ends the output at the shorter of the two streams.
        val cmd = arrayOf(
            "-i",
            detail.videoPath,
            "-i",
            detail.audioPath,
            "-c",
            "copy",
            "-map",
            "1:a:0",
            "-map",
            "0:v:0",
            "-shortest",
            outputPath
        )
        logError("ServiceMonitoring", "Merge Array ${cmd.contentToString()} ")
        try {
            val callback = MergeCompletionCallback(
                detail,
                service,
                mergeIndex,
                item,
                downloadedFile,
                position,
                thumbNailDecoded,
                imageIndex,
                mergeIds
            )
            // incrementAndGet gives each launched task a new, increasing id.
            val executionId = FFTaskCounter.executionId.incrementAndGet()
            FFTask(executionId, cmd, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } catch (error: UnsatisfiedLinkError) {
            Log.e(
                "CHECK_EXCEPTION",
                "mergeAudioAndVideo: UnsatisfiedLinkError ${error.message}"
            )
        }

    }
}
