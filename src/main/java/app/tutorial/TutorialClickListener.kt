/*
 * Two click listeners move the pager of a TutorialDialogFragment and share one Ref.IntRef counter
 * that tracks the page shown. TutorialClickListener moves forward a page per click, shows the done
 * label on page 4 and finishes on the click that makes the count 5. TutorialClickListenerS moves
 * back a page, or finishes when the pager is already on the first page. Finishing posts
 * tutorialDone only when tutorialShown is false, saves the tutorial preference, clears
 * "isTutorialOneTimeClicked" and dismisses the dialog.
 */
package app.tutorial

import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import ads.common.AppConstants

import kotlin.jvm.internal.Ref

import video.downloader.save.video.social.media.R

class TutorialClickListener(private val count: Ref.IntRef, private val dialog: TutorialDialogFragment) :
    View.OnClickListener {

    override fun onClick(v: View?) {

        val initialPage = TutorialDialogFragment.initialPage

        Log.e("TAG", "next tutorial click")
        // The counter is incremented before any check, so from page 0 the fourth click gives 4 and
        // the fifth gives 5.
        count.element++;

        if (count.element < 5) {
            Log.e("TAG", "if next tutorial " + count.element)

            val myViewPager: ViewPager2? = dialog.view?.findViewById(R.id.tutorial_viewpager)
            myViewPager?.setCurrentItem(count.element, true)

            // Page 4 is the last page this listener scrolls to before finishing, so its button
            // label switches to the done text.
            if (count.element == 4) {
                val nextTutorialText = dialog.view?.findViewById<TextView>(R.id.next_tutorial_text)
                nextTutorialText?.text = dialog.getString(R.string.text_done)
            }
        } else {
            // Only the click that brings the count to exactly 5 runs the finishing steps, so a
            // repeated click past 5 cannot post or save twice.
            if (count.element == 5) {
                // postValue queues the change for the main thread, and observers of the
                // activity-scoped view model see it after this click returns.
                if (!dialog.tutorialShown) {
                    dialog.viewModelLazy.value.tutorialDone.postValue(true)
                }
                dialog.viewModelLazy.value.preferences.saveBoolean(AppConstants.tutorialKey, true)
                dialog.prefs.putBoolean("isTutorialOneTimeClicked", false)
                dialog.dismiss()
            }
            Log.e("TAG", "else next tutorial " + count.element)
            val myViewPager: ViewPager2? = dialog.view?.findViewById(R.id.tutorial_viewpager)
            myViewPager?.setCurrentItem(count.element, true)

        }
    }
}


class TutorialClickListenerS(private val dialog: TutorialDialogFragment, private val count: Ref.IntRef) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val initialPage = TutorialDialogFragment.initialPage
        val myViewPager: ViewPager2 = dialog.view?.findViewById<ViewPager2>(R.id.tutorial_viewpager)!!
        // Off the first page, the listener steps back one page and decrements the shared counter,
        // so the next listener resumes from the page shown; from page 4 the label returns to the
        // next text.
        if (myViewPager.currentItem > 0) {
            myViewPager.let {
                it?.setCurrentItem(
                    dialog.view?.findViewById<ViewPager2>(R.id.tutorial_viewpager)
                        ?.currentItem!! - 1
                )
            }
            count.element = count.element - 1
            val nextTutorialText = dialog.view?.findViewById<TextView>(R.id.next_tutorial_text)
            nextTutorialText?.text = dialog.getString(R.string.text_next)
        } else {
            if (!dialog.tutorialShown) {
                dialog.viewModelLazy.value.tutorialDone.postValue(true)
            }
            dialog.viewModelLazy.value.preferences.saveBoolean(AppConstants.tutorialKey, true)
            dialog.prefs.putBoolean("isTutorialOneTimeClicked", false)
            dialog.dismiss()
        }

    }
}
