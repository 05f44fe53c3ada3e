/*
 * Holds final references to the views of a list screen that has loading placeholders. These are
 * two cards, four LinearLayout columns and rows, three RelativeLayout sections, a RecyclerView,
 * four ShimmerFrameLayouts, a Lottie animation view, four icons and five text labels. Only the
 * constructor has code: it copies each view into its field, and all behavior is left to the code
 * that uses the binding.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;

public final class ShimmerListBinding {
    public final FrameLayout overlayFrame;
    public final CardView topCard;
    public final CardView bottomCard;
    public final View dividerView;
    public final LinearLayout leftColumn;
    public final LinearLayout rightColumn;
    public final ConstraintLayout contentLayout;
    public final FrameLayout frameRoot;
    public final ImageView leftIcon;
    public final ImageView centerIcon;
    public final ImageView rightIcon;
    public final LinearLayout bodyLayout;
    public final LinearLayout footerRow;
    public final LottieAnimationView animationView;
    /**
     * One of four separate shimmer references, together with shimmerMiddle, shimmerBottom and
     * shimmerFooter, so each placeholder area is reached by its own field.
     */
    public final ShimmerFrameLayout shimmerTop;
    public final ShimmerFrameLayout shimmerMiddle;
    public final RelativeLayout topSection;
    public final RelativeLayout middleSection;
    public final RelativeLayout bottomSection;
    public final RecyclerView recyclerList;
    public final ShimmerFrameLayout shimmerBottom;
    public final ShimmerFrameLayout shimmerFooter;
    public final TextView titleLabel;
    public final TextView subtitleLabel;
    public final TextView captionLabel;
    public final TextView valueLabel;
    public final TextView overlayLabel;
    public final ImageView badgeIcon;

    /**
     * Takes the root LinearLayout first but does not keep it. The other twenty-eight arguments are
     * assigned to the fields of the same name in the order given. Adding a view therefore means
     * adding both a field and a parameter and keeping every caller's argument order in step. No
     * argument is checked for null.
     */
    public ShimmerListBinding(LinearLayout layout, FrameLayout overlayFrame, CardView topCard, CardView bottomCard, View dividerView, LinearLayout leftColumn, LinearLayout rightColumn, ConstraintLayout contentLayout, FrameLayout frameRoot, ImageView leftIcon, ImageView centerIcon, ImageView rightIcon, LinearLayout bodyLayout, LinearLayout footerRow, LottieAnimationView animationView, ShimmerFrameLayout shimmerTop, ShimmerFrameLayout shimmerMiddle, RelativeLayout topSection, RelativeLayout middleSection, RelativeLayout bottomSection, RecyclerView recyclerList, ShimmerFrameLayout shimmerBottom, ShimmerFrameLayout shimmerFooter, TextView titleLabel, TextView subtitleLabel, TextView captionLabel, TextView valueLabel, TextView overlayLabel, ImageView badgeIcon) {
        this.overlayFrame = overlayFrame;
        this.topCard = topCard;
        this.bottomCard = bottomCard;
        this.dividerView = dividerView;
        this.leftColumn = leftColumn;
        this.rightColumn = rightColumn;
        this.contentLayout = contentLayout;
        this.frameRoot = frameRoot;
        this.leftIcon = leftIcon;
        this.centerIcon = centerIcon;
        this.rightIcon = rightIcon;
        this.bodyLayout = bodyLayout;
        this.footerRow = footerRow;
        this.animationView = animationView;
        this.shimmerTop = shimmerTop;
        this.shimmerMiddle = shimmerMiddle;
        this.topSection = topSection;
        this.middleSection = middleSection;
        this.bottomSection = bottomSection;
        this.recyclerList = recyclerList;
        this.shimmerBottom = shimmerBottom;
        this.shimmerFooter = shimmerFooter;
        this.titleLabel = titleLabel;
        this.subtitleLabel = subtitleLabel;
        this.captionLabel = captionLabel;
        this.valueLabel = valueLabel;
        this.overlayLabel = overlayLabel;
        this.badgeIcon = badgeIcon;
    }
}
