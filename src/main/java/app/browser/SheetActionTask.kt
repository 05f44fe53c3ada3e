/*
 * Runs one of two closing actions for a DownloadMenuSheet as a function object: both read the file
 * path from the sheet's view model, pass it in a PathAction through runIfFragmentActive, set
 * liveVideoOption to 1 and dismiss the sheet, and any mode other than 0 first deletes the file.
 */
package app.browser

import ads.common.FacebookUtils
import java.io.File
import app.io.FileUtils
import app.actions.PathAction

class SheetActionTask(
    private val sheet: DownloadMenuSheet,
    private val mode: Int
) : () -> Unit
{
    // Both branches call performAction, which switches on mode again.
    override fun invoke() {
        when (mode) {
            0 -> { performAction() }
            else -> performAction()
        }
    }

    private fun performAction() {
        when (mode) {
            0 -> {
                // Does nothing unless the sheet is visible; adSettings must be non-null or the !!
                // throws outside any catch.
                if (sheet.isVisible) {
                    var vm = sheet.viewModel
                    val path = vm.adSettings!!.filePath
                    if (path != null) {
                        try { FacebookUtils.runIfFragmentActive(sheet, PathAction(path, 2)) }
                        catch (ignored: Exception) {}
                    }
                    vm.liveVideoOption.value = 1
                    sheet.dismiss()
                }
            }
            else -> {
                if (sheet.isVisible) {
                    var vm = sheet.viewModel
                    val path = vm.adSettings!!.filePath
                    if (path != null) {
                        val file = File(path)
                        // The file is deleted only if it exists, but the PathAction with code 3
                        // still runs for a path that was already missing.
                        if (file.exists()) {
                            FileUtils.deleteFile(file)
                        }
                        try { FacebookUtils.runIfFragmentActive(sheet, PathAction(path, 3)) }
                        catch (ignored: Exception) {}
                    }
                    vm.liveVideoOption.value = 1
                    sheet.dismiss()
                }
            }
        }
    }
}
