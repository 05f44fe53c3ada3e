package app.actions

import app.browser.BottomSheetMenuFragment
import video.downloader.save.video.social.media.models.entities.RenamedVideoDetail

/**
 * Called by the downloads-list rename dialog with the new title and the new path, just before the
 * file is moved: the rename is posted to the shared renamedVideoLiveData, whose observer
 * (DownloadListCallback kind 1) updates the rows with the sheet item's old name and path.
 */
class RenameCallback(
    private val sheet: BottomSheetMenuFragment,
    private val kind: Int
) : (String, String) -> Unit {

    override fun invoke(newTitle: String, newPath: String) {
        val item = sheet.videoItem ?: return
        sheet.viewModel.renamedVideoLiveData.value =
            RenamedVideoDetail(item.filename, item.fileLink ?: "", newTitle, newPath)
    }
}
