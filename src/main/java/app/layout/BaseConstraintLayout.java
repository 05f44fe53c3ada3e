/*
 * Abstract ConstraintLayout base implementing ScrollingParent; its constructor only forwards
 * context and attributes, and STATE_NONE is assigned zero in a static initializer.
 */
package app.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.lifecycle.ScrollingParent;

public abstract class BaseConstraintLayout extends ConstraintLayout implements ScrollingParent {
    protected BaseConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static final int STATE_NONE;

    static {
        STATE_NONE = 0;
    }
}
