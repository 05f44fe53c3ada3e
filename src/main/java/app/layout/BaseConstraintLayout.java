package app.layout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.lifecycle.ScrollingParent;

public abstract class BaseConstraintLayout extends ConstraintLayout implements ScrollingParent {
    protected BaseConstraintLayout() {
        super(null, null);
    }

    public static final int STATE_NONE;

    static {
        STATE_NONE = 0;
    }
}
