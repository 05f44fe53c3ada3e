/*
 * WebView that acts as a nested scrolling child, so a parent can react to its vertical drags.
 * onTouchEvent works on a copy of each event. On down it starts a vertical nested scroll. On move
 * it offers the drag to the parent first, passes the event to the WebView, then reports the rest
 * to the parent, and on up or cancel it stops the nested scroll. Every NestedScrollingChild method
 * forwards to one NestedScrollingChildHelper. Debuggable builds also enable web contents
 * debugging, and exceptions from setOverScrollMode and onCheckIsTextEditor are caught.
 */
package video.downloader.save.video.social.media.utils.custom_views;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class ObservableWebView extends WebView implements NestedScrollingChild {
    /**
     * Reused output buffer; index 1 receives the vertical pixels the parent consumed in
     * dispatchNestedPreScroll.
     */
    public final int[] nestedScrollConsumed = new int[2];
    public final NestedScrollingChildHelper nestedScrollHelper;
    /**
     * Reused output buffer; index 1 receives how far this view moved in its window during the last
     * nested dispatch.
     */
    public final int[] nestedScrollOffset = new int[2];
    /**
     * Y of the previous touch, corrected for window shifts, from which each move's delta is taken.
     */
    public int lastTouchY;
    /**
     * Total window shift in the current gesture, added to each copied event so coordinates stay
     * consistent while the view itself moves.
     */
    public int nestedOffsetY;

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.webViewStyle);
        // The helper must exist before the next line, because setNestedScrollingEnabled
        // dereferences it.
        nestedScrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    // Forwards vertical drags to the nested scrolling parent before and after the WebView handles them.
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Offsets are applied to a copy, so the event the caller passed in is left unchanged.
        final MotionEvent localMP = MotionEvent.obtain(motionEvent);

        final int actionMasked = MotionEventCompat.getActionMasked(localMP);
        // 0 is ACTION_DOWN, so each new gesture resets the accumulated offset.
        if (actionMasked == 0) {
            nestedOffsetY = 0;
        }
        // Y is read before the offset is applied, so deltas stay in the view's own coordinates.
        final int touchCurrentY = (int) localMP.getY();
        localMP.offsetLocation(0, nestedOffsetY);

        boolean retVal = false;

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                retVal = super.onTouchEvent(localMP);
                lastTouchY = touchCurrentY;

                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;

            case MotionEvent.ACTION_MOVE:

                // Positive when the finger moves up: last 500 and now 460 give 40.
                int deltaYRaw = lastTouchY - touchCurrentY;

                if (dispatchNestedPreScroll(0, deltaYRaw, nestedScrollConsumed, nestedScrollOffset)) {
                    // Example: if the parent consumes 30 of a 40-pixel drag, 10 remain as the
                    // unconsumed amount reported below.
                    deltaYRaw -= nestedScrollConsumed[1];
                    lastTouchY = touchCurrentY - nestedScrollOffset[1];
                    localMP.offsetLocation(0, -nestedScrollOffset[1]);
                    nestedOffsetY += nestedScrollOffset[1];
                }

                retVal = super.onTouchEvent(localMP);

                // The vertical value passed as consumed is read from the offset buffer left by the
                // pre-scroll dispatch.
                int deltaYConsumed = nestedScrollOffset[1];
                if (dispatchNestedScroll(0, deltaYConsumed, 0, deltaYRaw, nestedScrollOffset)) {
                    localMP.offsetLocation(0, nestedScrollOffset[1]);
                    nestedOffsetY += nestedScrollOffset[1];
                    lastTouchY -= nestedScrollOffset[1];
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                retVal = super.onTouchEvent(localMP);
                stopNestedScroll();
                break;

            default:
                break;
        }

        return retVal;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    // Swallows the crash thrown when no WebView provider is installed.
    @Override
    public void setOverScrollMode(int overScrollMode) {
        try {
            super.setOverScrollMode(overScrollMode);
        } catch (Exception e) {
            // Only the missing-provider failure is logged and ignored; any other exception is
            // rethrown.
            if (e.getMessage() != null && e.getMessage().contains("Failed to load WebView provider: No WebView installed")) {
                e.printStackTrace();
            } else {
                throw e;
            }
        }
    }

    @Override
    public final boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return this.nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public final boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return this.nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public final boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return this.nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public final boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return this.nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public final boolean hasNestedScrollingParent() {
        // Only a parent registered for touch-type nested scrolling counts.
        return this.nestedScrollHelper.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
    }

    @Override
    public final boolean isNestedScrollingEnabled() {
        return this.nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public final boolean onCheckIsTextEditor() {
        try {
            return super.onCheckIsTextEditor();
        } catch (Exception e) {
            // Any exception here is answered as if the view were a text editor.
            return true;
        }
    }

    @Override
    public final boolean startNestedScroll(int axes) {
        return this.nestedScrollHelper.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public final void stopNestedScroll() {
        this.nestedScrollHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }
}
