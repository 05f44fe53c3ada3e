package app.tutorial

import android.app.Activity
import androidx.fragment.app.FragmentActivity

/**
 * Opens the how-to-download tutorial over this activity. tutorialShown is true when the user asked
 * for it (menu); when false, finishing it also reports tutorialDone to the shared view model.
 */
fun Activity.showTutorialDialog(tutorialShown: Boolean) {
    val dialog = TutorialDialogFragment()
    dialog.tutorialShown = tutorialShown
    dialog.show((this as FragmentActivity).supportFragmentManager, "TutorialDialog")
}
