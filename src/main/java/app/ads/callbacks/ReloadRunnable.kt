/*
 * Runs a posted reload while the fragment is active: mode 0 runs DownloadFunctionLambda mode 8,
 * mode 1 runs StaticActivityLambda, and any other mode runs DownloadFunctionLambda mode 0.
 */
package app.ads.callbacks

import ads.common.FacebookUtils

class ReloadRunnable(
    val owner: DownloadFragment,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                FacebookUtils.runIfFragmentActive(owner, DownloadFunctionLambda(owner, 8))
            }
            1 -> {
                FacebookUtils.runIfFragmentActive(owner, StaticActivityLambda.instance)
            }
            else -> {
                FacebookUtils.runIfFragmentActive(owner, DownloadFunctionLambda(owner, 0))
            }
        }
    }
}
