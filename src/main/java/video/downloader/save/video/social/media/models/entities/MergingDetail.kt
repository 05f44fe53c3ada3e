/*
 * Tracks one merge of separately downloaded video and audio: the database item, each stream's
 * download id and state, file names and paths, the output file, when merging started and whether
 * it finished.
 */
package video.downloader.save.video.social.media.models.entities

import androidx.annotation.Keep
import java.io.File
import video.downloader.save.video.social.media.models.enums.DownlaodState

@Keep
class MergingDetail(
    databaseItemId: Int = 0,
    downloadIdVideo: Long = 0L,
    downloadIdAudio: Int = 0,
    originalFileName: String = "",
    tempAudioFileName: String = "",
    outputFileName: String = "",
    videoPath: String? = null,
    audioPath: String? = null,
    outputFile: File? = null,
    downloadStateVideo: DownlaodState = DownlaodState.NONE,
    downloadStateAudio: DownlaodState = DownlaodState.NONE,
    isMergingDone: Boolean = false
) {
    /**
     * Every constructor argument has a default (0, empty string, null or DownlaodState.NONE), so
     * an instance can be built empty and filled in later.
     */
    @Suppress("unused")
    var databaseItemId: Int = databaseItemId
    @Suppress("unused")
    var downloadIdVideo: Long = downloadIdVideo
    @Suppress("unused")
    var downloadIdAudio: Int = downloadIdAudio
    @Suppress("unused")
    var originalFileName: String = originalFileName
    @Suppress("unused")
    var tempAudioFileName: String = tempAudioFileName
    @Suppress("unused")
    var outputFileName: String = outputFileName
    @Suppress("unused")
    var videoPath: String? = videoPath
    @Suppress("unused")
    var audioPath: String? = audioPath
    @Suppress("unused")
    var outputFile: File? = outputFile
    @Suppress("unused")
    var downloadStateVideo: DownlaodState = downloadStateVideo
    @Suppress("unused")
    var downloadStateAudio: DownlaodState = downloadStateAudio
    @Suppress("unused")
    var isMergingDone: Boolean = isMergingDone
    /** When the merge was started (ms). */
    var mergingStartTime: Long = 0L

    /** isMergingDone under the names the service and its jobs use. */
    var mergingDone: Boolean
        get() = isMergingDone
        /**
         * Renamed because this setter and isMergingDone's setter would otherwise both be named
         * setMergingDone on the JVM.
         */
        @JvmName("setMergingDoneAlias") set(value) { isMergingDone = value }
    /**
     * Reads the same flag, so isMergingDone, mergingDone and done always agree.
     */
    val done: Boolean get() = isMergingDone
}
