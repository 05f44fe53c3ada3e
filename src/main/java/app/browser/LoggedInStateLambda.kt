/*
 * Callable that runs FacebookUtils.runIfFragmentActive with the default callback, then sets
 * isLoggedIn true.
 */
package app.browser

import ads.common.FacebookUtils
import utils.FragmentCallbacks

class LoggedInStateLambda(private val viewModel: BrowserBottomSheet) {

    operator fun invoke() {
        FacebookUtils.runIfFragmentActive(viewModel, FragmentCallbacks.defaultCallback)
        viewModel.viewModel.isLoggedIn.setValue(true)
    }
}
