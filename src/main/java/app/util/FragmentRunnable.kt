package app.util

import ads.common.FacebookUtils
import app.ads.callbacks.DownloadListCallback
import app.ads.callbacks.DownloadListFragment
import app.language.LanguageCallback
import video.downloader.save.video.social.media.view.fragments.language.LanguageFragment

/**
 * The kinds of ActionRunnable that the app posts (24: the downloads list, any other: the language
 * screen); ActionRunnable's other kinds call ad SDK internals and stay out of the build.
 */
class FragmentRunnable(
    val target: Any?,
    val code: Int,
) : Runnable {
    override fun run() {
        when (this.code) {
            24 -> {
                val fragment = this.target as DownloadListFragment
                FacebookUtils.runIfFragmentActive(fragment, DownloadListCallback(fragment, 0))
            }
            else -> {
                val fragment = this.target as LanguageFragment
                FacebookUtils.runIfFragmentActive(fragment, LanguageCallback(fragment, 2))
            }
        }
    }
}
