/*
 * Click listener whose two public constructors differ only in argument order, which selects action
 * 0 or action 1. Action 0 posts ActionRunnable with code 3 on the stored view. Action 1 first
 * clears three preference states and then posts code 1.
 */
package app.ads.callbacks

import android.view.View

class ViewResetClickListener private constructor(
    val action: Int,
    val fragment: MenuFragment,
    val view: View
) : View.OnClickListener {

    constructor(view: View, fragment: MenuFragment) : this(0, fragment, view)

    constructor(fragment: MenuFragment, view: View) : this(1, fragment, view)

    /**
     * The clicked view parameter is ignored, and posting always uses the view supplied at
     * construction.
     */
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                this.view.post(ActionRunnable(
                    fragment,
                    3
                ))
            }

            else -> {
                val adManager = fragment.preferences
                // All three states are cleared before the runnable is posted, so it observes null
                // values.
                adManager.firstState.setValue(null)
                adManager.secondState.setValue(null)
                adManager.thirdState.setValue(null)
                this.view.post(ActionRunnable(
                    fragment,
                    1
                ))
            }
        }
    }
}
