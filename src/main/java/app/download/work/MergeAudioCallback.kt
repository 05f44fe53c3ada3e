package app.download.work

import callback.CallbackError
import callback.SuccessFailureCallback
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
): SuccessFailureCallback {
    /**
     * Stores the audio path and DONE state, then persists the detail at index. A null detail
     * throws; a null audioFile stores a null path.
     */
    override fun onSuccess() {
        detail!!.audioPath = audioFile?.absolutePath
        detail.downloadStateAudio = DownlaodState.DONE
        val sharedPrefs: SharedPreferencesManager = service.preferencesManager
        sharedPrefs.updateItemInMergingList(index, detail)
    }

    /**
     * Failure leaves the detail and the stored merging list unchanged.
     */
    override fun onFailure(error: CallbackError?) {
    }
}
