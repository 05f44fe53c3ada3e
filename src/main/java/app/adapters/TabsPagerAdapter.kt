/*
 * Supplies the five tutorial pages to a ViewPager2 and builds a new fragment each time a position
 * is asked for. Positions 0 to 3 give steps 1, 2, 3 and 33, and any other position, which is 4
 * given the count of 5, gives step 4.
 */
package app.adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.tutorial.TutorialStep1Fragment
import app.tutorial.TutorialStep2Fragment
import app.tutorial.TutorialStep3Fragment
import app.tutorial.TutorialStep33Fragment
import app.tutorial.TutorialStep4Fragment

class TabsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun createFragment(position: Int): Fragment {
        val i: Int = position

        when (i) {
            0 -> { return TutorialStep1Fragment() }
            1 -> { return TutorialStep2Fragment() }
            2 -> { return TutorialStep3Fragment() }
            3 -> { return TutorialStep33Fragment() }
            else -> { return TutorialStep4Fragment() }
        }
    }



    override fun getItemCount(): Int {
        return 5
    }
}
