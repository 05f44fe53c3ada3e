/*
 * Keeps final references to the views of a scrolling screen: a title, a ScrollView, nine
 * ConstraintLayout sections, a shimmer placeholder and a frame holder. The constructor is the only
 * code, and it stores each view once.
 */
package app.binding;

import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

public final class ScrollContentBinding {
    public final TextView titleView;
    public final ConstraintLayout sectionOne;
    public final ConstraintLayout sectionTwo;
    public final ConstraintLayout sectionThree;
    public final ScrollView scrollView;
    public final ConstraintLayout sectionFour;
    public final ConstraintLayout sectionFive;
    public final ConstraintLayout sectionSix;
    public final ConstraintLayout sectionSeven;
    public final ConstraintLayout sectionEight;
    public final ConstraintLayout sectionNine;
    public final ShimmerFrameLayout shimmerLayout;
    public final FrameLayout frameHolder;

    /**
     * The root layout argument is dropped. The remaining thirteen arguments are assigned in
     * parameter order to the fields of the same name, and none is checked for null.
     */
    public ScrollContentBinding(ConstraintLayout layout, TextView titleView, ConstraintLayout sectionOne, ConstraintLayout sectionTwo, ConstraintLayout sectionThree, ScrollView scrollView, ConstraintLayout sectionFour, ConstraintLayout sectionFive, ConstraintLayout sectionSix, ConstraintLayout sectionSeven, ConstraintLayout sectionEight, ConstraintLayout sectionNine, ShimmerFrameLayout shimmerLayout, FrameLayout frameHolder) {
        this.titleView = titleView;
        this.sectionOne = sectionOne;
        this.sectionTwo = sectionTwo;
        this.sectionThree = sectionThree;
        this.scrollView = scrollView;
        this.sectionFour = sectionFour;
        this.sectionFive = sectionFive;
        this.sectionSix = sectionSix;
        this.sectionSeven = sectionSeven;
        this.sectionEight = sectionEight;
        this.sectionNine = sectionNine;
        this.shimmerLayout = shimmerLayout;
        this.frameHolder = frameHolder;
    }
}
