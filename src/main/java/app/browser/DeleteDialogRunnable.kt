/*
 * Either clears the isDeletionDialogShowing flag in the owner's store or, depending on kind,
 * passes a dialog action to FacebookUtils.runIfFragmentActive for the owner fragment.
 */
package app.browser

import ads.common.DialogActionLambda
import ads.common.FacebookUtils

internal class DeleteDialogRunnable(
    private val owner: BottomSheetMenuFragment,
    private val kind: Int,
) : Runnable {
  public override fun run() {
    when (kind) {
      // Kind 0 passes the shared DialogActionLambda.mContextCheck instead of building a new
      // DialogActionHandler.
      0 -> FacebookUtils.runIfFragmentActive(owner, DialogActionLambda.mContextCheck)
      // Kind 1 writes the flag directly, without the fragment-active check.
      1 -> owner.getDb().putBoolean("isDeletionDialogShowing", false)
      // Kinds 2 to 5 map to DialogActionHandler codes 1, 4, 6 and 8, and any other kind maps to
      // 11.
      2 -> FacebookUtils.runIfFragmentActive(owner, DialogActionHandler(owner, 1))
      3 -> FacebookUtils.runIfFragmentActive(owner, DialogActionHandler(owner, 4))
      4 -> FacebookUtils.runIfFragmentActive(owner, DialogActionHandler(owner, 6))
      5 -> FacebookUtils.runIfFragmentActive(owner, DialogActionHandler(owner, 8))
      else -> FacebookUtils.runIfFragmentActive(owner, DialogActionHandler(owner, 11))
    }
  }
}
