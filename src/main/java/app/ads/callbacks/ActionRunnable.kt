/*
 * Runs one of four actions on its owner menu fragment, each through
 * FacebookUtils.runIfFragmentActive: kinds 0, 1 and 2 pass a MenuCallback with codes 2, 3 and 0,
 * and any other kind passes ActivityActions.SEND_FEEDBACK_EMAIL.
 */
package app.ads.callbacks

import ads.common.FacebookUtils

class ActionRunnable(
    val owner: MenuFragment,
    val kind: Int
) : Runnable {

    @Override
    override fun run() {
        when (this.kind) {
            0 -> FacebookUtils.runIfFragmentActive(
                this.owner,
                app.ads.callbacks.MenuCallback(this.owner, 2)
            )

            1 -> FacebookUtils.runIfFragmentActive(
                this.owner,
                app.ads.callbacks.MenuCallback(this.owner, 3)
            )

            2 -> FacebookUtils.runIfFragmentActive(
                this.owner, app.ads.callbacks.MenuCallback(this.owner, 0)
            )

            else -> FacebookUtils.runIfFragmentActive(
                this.owner,
                ActivityActions.SEND_FEEDBACK_EMAIL
            )
        }
    }
}
