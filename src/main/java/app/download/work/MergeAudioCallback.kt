package app.download.work

import com.downloader.Error
import com.downloader.OnDownloadListener
import java.io.File
import video.downloader.save.video.social.media.models.ForegroundService
import video.downloader.save.video.social.media.models.entities.MergingDetail
import video.downloader.save.video.social.media.models.enums.DownlaodState
import video.downloader.save.video.social.media.utils.SharedPreferencesManager

class MergeAudioCallback(
    private val detail: MergingDetail?,
    private val audioFile: File?,
    private val service: ForegroundService,
    private val index: Int,
): OnDownloadListener {
    /**
     * Stores the audio path and DONE state, then persists the detail at index. A null detail
     * throws; a null audioFile stores a null path.
     */
    override fun onDownloadComplete() {
        detail!!.audioPath = audioFile?.absolutePath
        detail.downloadStateAudio = DownlaodState.DONE
        val sharedPrefs: SharedPreferencesManager = service.preferencesManager
        sharedPrefs.updateItemInMergingList(index, detail)
    }

    /**
     * Failure leaves the detail and the stored merging list unchanged.
     */
    override fun onError(error: Error) {
    }
}
