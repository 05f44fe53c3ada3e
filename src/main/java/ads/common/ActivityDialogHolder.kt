/*
 * Bundles an activity, a dialog, its callback and an index as one ItemAction, adding no behaviour.
 */
package ads.common

import android.app.Activity
import android.app.Dialog
import app.dialogs.DialogCallback
import app.items.ItemAction

class ActivityDialogHolder(val activity: Activity, val dialog: Dialog, val callback: DialogCallback, val index: Int) : ItemAction {
}
