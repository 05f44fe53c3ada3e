package app.actions

import ads.common.FacebookUtils
import android.view.View
import app.ads.callbacks.DownloadFragment
import app.ads.callbacks.HomeInputAction
import app.binding.NativeAdBinding

/** The home tab's Download button: checks and parses the pasted link while the tab is active. */
class DownloadClickAction(
    private val kind: Int,
    private val fragment: DownloadFragment,
    private val view: View,
    private val binding: NativeAdBinding,
) : (Any?) -> Unit {
    override fun invoke(clicked: Any?) {
        FacebookUtils.runIfFragmentActive(fragment, HomeInputAction(fragment, binding, 2))
    }
}
