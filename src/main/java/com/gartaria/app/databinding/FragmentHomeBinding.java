/*
 * Binds the home screen layout: a ConstraintLayout root with nine required children. These cover
 * the app bar and toolbar, a scroll container, a banner area (container, ViewPager2 pager,
 * indicator row) and a help section (header, list, empty text). Both inflate overloads end in
 * bind, which finds each child by id and either returns a binding with all nine set or throws,
 * naming the first missing id.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.gartaria.app.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout homeAppBar;

  @NonNull
  public final FrameLayout homeBannerContainer;

  /**
   * Plain LinearLayout: bind checks only that it exists and has this type, not what children it
   * holds.
   */
  @NonNull
  public final LinearLayout homeBannerIndicator;

  @NonNull
  public final ViewPager2 homeBannerViewPager;

  @NonNull
  public final TextView homeHelpEmpty;

  @NonNull
  public final TextView homeHelpHeader;

  @NonNull
  public final RecyclerView homeHelpList;

  @NonNull
  public final NestedScrollView homeScroll;

  @NonNull
  public final MaterialToolbar homeToolbar;

  private FragmentHomeBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout homeAppBar,
      @NonNull FrameLayout homeBannerContainer, @NonNull LinearLayout homeBannerIndicator,
      @NonNull ViewPager2 homeBannerViewPager, @NonNull TextView homeHelpEmpty,
      @NonNull TextView homeHelpHeader, @NonNull RecyclerView homeHelpList,
      @NonNull NestedScrollView homeScroll, @NonNull MaterialToolbar homeToolbar) {
    this.rootView = rootView;
    this.homeAppBar = homeAppBar;
    this.homeBannerContainer = homeBannerContainer;
    this.homeBannerIndicator = homeBannerIndicator;
    this.homeBannerViewPager = homeBannerViewPager;
    this.homeHelpEmpty = homeHelpEmpty;
    this.homeHelpHeader = homeHelpHeader;
    this.homeHelpList = homeHelpList;
    this.homeScroll = homeScroll;
    this.homeToolbar = homeToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no container layout params apply and the root stays detached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that root is the fragment layout's own ConstraintLayout, not parent,
    // which LayoutInflater returns when attachToRoot is true. attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out with its id to report it.
    int id;
    // Labeled block: each null lookup breaks out with id still on the failed view, so views after
    // it are never searched.
    missingId: {
      id = R.id.homeAppBar;
      AppBarLayout homeAppBar = ViewBindings.findChildViewById(rootView, id);
      if (homeAppBar == null) {
        break missingId;
      }

      id = R.id.homeBannerContainer;
      FrameLayout homeBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (homeBannerContainer == null) {
        break missingId;
      }

      id = R.id.homeBannerIndicator;
      LinearLayout homeBannerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (homeBannerIndicator == null) {
        break missingId;
      }

      id = R.id.homeBannerViewPager;
      // The implicit generic cast means the view with this id must be a ViewPager2, or
      // ClassCastException is thrown here instead of the missing-view error.
      ViewPager2 homeBannerViewPager = ViewBindings.findChildViewById(rootView, id);
      if (homeBannerViewPager == null) {
        break missingId;
      }

      id = R.id.homeHelpEmpty;
      TextView homeHelpEmpty = ViewBindings.findChildViewById(rootView, id);
      if (homeHelpEmpty == null) {
        break missingId;
      }

      id = R.id.homeHelpHeader;
      TextView homeHelpHeader = ViewBindings.findChildViewById(rootView, id);
      if (homeHelpHeader == null) {
        break missingId;
      }

      id = R.id.homeHelpList;
      RecyclerView homeHelpList = ViewBindings.findChildViewById(rootView, id);
      if (homeHelpList == null) {
        break missingId;
      }

      id = R.id.homeScroll;
      NestedScrollView homeScroll = ViewBindings.findChildViewById(rootView, id);
      if (homeScroll == null) {
        break missingId;
      }

      id = R.id.homeToolbar;
      MaterialToolbar homeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (homeToolbar == null) {
        break missingId;
      }

      // The unchecked root cast comes after all nine lookups, so a root of another type fails only
      // at this point.
      return new FragmentHomeBinding((ConstraintLayout) rootView, homeAppBar, homeBannerContainer,
          homeBannerIndicator, homeBannerViewPager, homeHelpEmpty, homeHelpHeader, homeHelpList,
          homeScroll, homeToolbar);
    }
    // For example, a layout without homeHelpList gets through six lookups, breaks with id equal to
    // R.id.homeHelpList, and the message ends in a name like package:id/homeHelpList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
