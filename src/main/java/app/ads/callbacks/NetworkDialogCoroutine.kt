/*
 * Starts link handling for the browser screen once media permissions are in place: group posts
 * open the download sheet for lastUrl, and other posts show a non-cancelable loading dialog and
 * request parsing of postLink. Without permissions it hands off to LoginObserverLambda mode 1
 * while the fragment is active.
 */
package app.ads.callbacks

import ads.common.FacebookUtils
import video.downloader.save.video.social.media.models.enums.FacebookVideoType

fun runNetworkDialog(owner: BrowserFragment) {
    val context = owner.context ?: return
    if (FacebookUtils.hasMediaPermissions(context, false)) {

        if (FacebookUtils.getFacebookVideoType(owner.postLink) == FacebookVideoType.Group) {
            owner.lastUrl?.let {
                owner.showDownloadSheet(
                    it
                )
            }
        } else {
            owner.loadingDialog?.let {
                it.setCancelable(false)
                owner.isActive = false
                it.show()
            }
            owner.viewModel.getParsedLinkFromBrowser(owner.postLink)

        }
    } else {
        FacebookUtils.runIfFragmentActive(
            owner,
            LoginObserverLambda(
                owner,
                1
            )
        )
    }
}
