/*
 * Holds direct references to the views of one screen layout, so callers reach them through fields
 * instead of lookups. Two constructors fill the same nineteen fields. One takes a tree built
 * mostly of ConstraintLayouts, with an ImageView as the pager. The other takes a RelativeLayout
 * root, a TabLayout, a Toolbar, an AppBarLayout, a ViewPager2 and an included snackbar binding.
 * Each field is typed by a supertype that both forms share, and the getters at the end hand the
 * fields out under the dashboard's names, casting where a narrower type is needed.
 */
package app.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import video.downloader.save.video.social.media.databinding.LayoutSnackBarBinding;

public final class MainLayoutBinding {
    /**
     * A ConstraintLayout from the first constructor and a RelativeLayout from the second;
     * getRootLayout returns it as a plain ViewGroup.
     */
    public final ViewGroup rootView;
    public final ConstraintLayout contentLayout;
    public final ImageView closeImage;
    public final TextView titleText;
    public final ImageView iconImage;
    public final View dividerView;
    /**
     * A ConstraintLayout from the first constructor and a RelativeLayout from the second.
     */
    public final ViewGroup secondaryContainer;
    /**
     * Object because one constructor passes a ConstraintLayout and the other a LayoutSnackBarBinding.
     */
    public final Object fragmentSlot;
    /**
     * A ConstraintLayout from the first constructor and a TabLayout from the second; getTabLayout
     * casts it back.
     */
    public final ViewGroup tabContainer;
    /**
     * A ConstraintLayout from the first constructor and a Toolbar from the second.
     */
    public final ViewGroup toolbarHolder;
    public final ConstraintLayout footerLayout;
    /**
     * A ConstraintLayout from the first constructor and an AppBarLayout from the second.
     */
    public final ViewGroup appBarLayout;
    /**
     * An ImageView from the first constructor and a ViewPager2 from the second, so the field can
     * only be typed as View.
     */
    public final View pagerView;
    public final ImageView leadingIcon;
    public final ConstraintLayout bottomBar;
    public final ImageView trailingIcon;
    public final ImageView actionIconA;
    public final ImageView actionIconB;
    public final ImageView actionIconC;

    /**
     * Stores each argument in the field of the same name. The parameter order differs from both
     * the field order and the other constructor's order, so callers must match arguments by name,
     * not by position. No argument is checked for null.
     */
    public MainLayoutBinding(ConstraintLayout contentLayout, ConstraintLayout footerLayout, ImageView closeImage, ImageView iconImage, ConstraintLayout bottomBar, ImageView leadingIcon, ImageView trailingIcon, ConstraintLayout rootView, ConstraintLayout secondaryContainer, View dividerView, ImageView actionIconA, ConstraintLayout fragmentSlot, ImageView actionIconB, ConstraintLayout tabContainer, ImageView actionIconC, ConstraintLayout toolbarHolder, ImageView pagerView, ConstraintLayout appBarLayout, TextView titleText) {
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.closeImage = closeImage;
        this.iconImage = iconImage;
        this.bottomBar = bottomBar;
        this.leadingIcon = leadingIcon;
        this.trailingIcon = trailingIcon;
        this.rootView = rootView;
        this.secondaryContainer = secondaryContainer;
        this.dividerView = dividerView;
        this.actionIconA = actionIconA;
        this.fragmentSlot = fragmentSlot;
        this.actionIconB = actionIconB;
        this.tabContainer = tabContainer;
        this.actionIconC = actionIconC;
        this.toolbarHolder = toolbarHolder;
        this.pagerView = pagerView;
        this.appBarLayout = appBarLayout;
        this.titleText = titleText;
    }

    /**
     * Only instances built here hold a TabLayout and a ViewPager2, which getTabLayout and
     * getViewPager need.
     */
    public MainLayoutBinding(RelativeLayout rootView, ConstraintLayout contentLayout, ImageView closeImage, TextView titleText, ImageView iconImage, View dividerView, RelativeLayout secondaryContainer, LayoutSnackBarBinding fragmentSlot, TabLayout tabContainer, Toolbar toolbarHolder, ConstraintLayout footerLayout, AppBarLayout appBarLayout, ViewPager2 pagerView, ImageView leadingIcon, ConstraintLayout bottomBar, ImageView trailingIcon, ImageView actionIconA, ImageView actionIconB, ImageView actionIconC) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.closeImage = closeImage;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.dividerView = dividerView;
        this.secondaryContainer = secondaryContainer;
        this.fragmentSlot = fragmentSlot;
        this.tabContainer = tabContainer;
        this.toolbarHolder = toolbarHolder;
        this.footerLayout = footerLayout;
        this.appBarLayout = appBarLayout;
        this.pagerView = pagerView;
        this.leadingIcon = leadingIcon;
        this.bottomBar = bottomBar;
        this.trailingIcon = trailingIcon;
        this.actionIconA = actionIconA;
        this.actionIconB = actionIconB;
        this.actionIconC = actionIconC;
    }

    // The dashboard's names for its views.
    public ImageView getIvPremium() { return iconImage; }
    public ImageView getFacebookIcon() { return closeImage; }
    public ImageView getWebViewBackIcon() { return leadingIcon; }
    public ImageView getWebViewNextIcon() { return actionIconA; }
    public ImageView getWebViewRefreshIcon() { return actionIconB; }
    public ImageView getWebViewHomeIcon() { return trailingIcon; }
    public ImageView getWebViewTurnoffIcon() { return actionIconC; }
    /**
     * If pagerView holds an ImageView, as the first constructor stores, this throws
     * ClassCastException; a null value casts to null.
     */
    public ViewPager2 getViewPager() { return (ViewPager2) pagerView; }
    /**
     * Throws ClassCastException when tabContainer holds the first constructor's ConstraintLayout.
     */
    public TabLayout getTabLayout() { return (TabLayout) tabContainer; }
    public ViewGroup getRootLayout() { return rootView; }
}
