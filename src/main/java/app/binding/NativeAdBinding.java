/*
 * Gathers the views of a native ad layout into final fields that the constructor sets once. These
 * include the media frame, the NativeAdView, the header, body and action sections, an icon, the
 * headline, a shimmer placeholder, a text input and the footer rows. Nothing here reads or changes
 * the views; callers work on the fields directly.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class NativeAdBinding {
    public final FrameLayout adMedia;
    public final NativeAdView nativeAdView;
    public final ConstraintLayout adHeader;
    public final ConstraintLayout adBody;
    public final ConstraintLayout adActions;
    public final ImageView adIcon;
    public final ConstraintLayout adFooter;
    public final TextView adHeadline;
    public final ConstraintLayout adFooterRow;
    public final FrameLayout adFrame;
    public final ShimmerFrameLayout adShimmer;
    public final ConstraintLayout inputLayout;
    public final ImageView adBadge;
    public final EditText adInput;
    public final ConstraintLayout bottomLayout;
    public final View adDivider;

    /**
     * The first argument, layout, is not stored, so the binding gives no handle on the root. The
     * other sixteen arguments go to the fields of the same name, in the order given, and none is
     * checked for null.
     */
    public NativeAdBinding(ConstraintLayout layout, FrameLayout adMedia, NativeAdView nativeAdView, ConstraintLayout adHeader, ConstraintLayout adBody, ConstraintLayout adActions, ImageView adIcon, ConstraintLayout adFooter, TextView adHeadline, ConstraintLayout adFooterRow, FrameLayout adFrame, ShimmerFrameLayout adShimmer, ConstraintLayout inputLayout, ImageView adBadge, EditText adInput, ConstraintLayout bottomLayout, View adDivider) {
        this.adMedia = adMedia;
        this.nativeAdView = nativeAdView;
        this.adHeader = adHeader;
        this.adBody = adBody;
        this.adActions = adActions;
        this.adIcon = adIcon;
        this.adFooter = adFooter;
        this.adHeadline = adHeadline;
        this.adFooterRow = adFooterRow;
        this.adFrame = adFrame;
        this.adShimmer = adShimmer;
        this.inputLayout = inputLayout;
        this.adBadge = adBadge;
        this.adInput = adInput;
        this.bottomLayout = bottomLayout;
        this.adDivider = adDivider;
    }

    /** The home layout's clAdLayoutMain, held as adHeader. */
    public ConstraintLayout getClAdLayoutMain() {
        return adHeader;
    }
}
