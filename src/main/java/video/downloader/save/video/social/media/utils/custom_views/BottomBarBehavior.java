/*
 * CoordinatorLayout behavior that makes a LinearLayout child move with an AppBarLayout in the
 * opposite vertical direction. The first time the app bar changes, its top is saved as a
 * reference. Each later change shifts the child by the distance the app bar has moved away from
 * that saved top.
 */
package video.downloader.save.video.social.media.utils.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class BottomBarBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * -1 means no reference top has been captured yet.
     */
    public int dependencyTop = -1;

    public BottomBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        LinearLayout fabView = (LinearLayout) child;
        return dependency instanceof AppBarLayout;
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        LinearLayout fabView = (LinearLayout) child;
        Log.d("BottomBarBehavior", "dependency  " + dependency.getBottom());
        // Remember the dependency's first top position as the reference point.
        if (dependencyTop == -1) {
            dependencyTop = dependency.getTop();
            Log.d("BottomBarBehavior", "dependency  " + dependencyTop);
        }
        // Example: saved top 0 and app bar now at -120 give a translation of 120, so the child
        // moves down as far as the bar moved up.
        int translate = -dependency.getTop() + dependencyTop;
        fabView.setTranslationY(translate);
        Log.d("BottomBarBehavior", "dependency  " + (dependency.getTop() + dependencyTop));
        // Returning true tells the CoordinatorLayout that the child's position changed.
        return true;
    }

}
