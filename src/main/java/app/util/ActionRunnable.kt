package app.util

import app.browser.DownloadBottomSheet
import app.browser.DownloadMenuSheet
import app.ads.callbacks.DownloadListCallback
import app.ads.callbacks.DownloadListFragment
import app.language.LanguageCallback
import ads.common.FacebookUtils
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.view.fragments.language.LanguageFragment

/**
 * code chooses the call, and target must have the type that branch casts to. A mismatch throws
 * ClassCastException only when run. Any code other than 22, 23 and 24 reaches the LanguageFragment
 * branch.
 */
class ActionRunnable(
    val target: Any?,
    val code: Int,
) : Runnable {
    override fun run() {
        when (this.code) {
            22 -> {
                // Stores false under isDeletionDialogShowing, so later reads of that key see no
                // deletion dialog.
                val sheet = this.target as DownloadMenuSheet
                val settings = DownloadMenuSheet.DEFAULT_MODE
                (sheet.helper.value as TinyDB).putBoolean("isDeletionDialogShowing", false)
            }
            23 -> {
                val sheet = this.target as DownloadBottomSheet
                val act = sheet.activity
                // Skips the update when the sheet has no activity or its activity is finishing.
                if (act != null && !act.isFinishing) {
                    val settings = DownloadBottomSheet.DEFAULT_INT
                    sheet.getDownloadViewModel().startCountDownTimer(sheet.timerCallbackLambda)
                }
            }
            24 -> {
                val fragment = this.target as DownloadListFragment
                val NoOp = DownloadListFragment.ZERO_VALUE
                // The callback goes through runIfFragmentActive rather than being called directly.
                // The 0 passed here differs from the 2 in the LanguageCallback branch.
                FacebookUtils.runIfFragmentActive(fragment, DownloadListCallback(fragment, 0))
            }
            else -> {
                val fragment = this.target as LanguageFragment
                val NoOp = LanguageFragment.DEFAULT_VALUE
                FacebookUtils.runIfFragmentActive(fragment, LanguageCallback(fragment, 2))
            }
        }
    }
}
