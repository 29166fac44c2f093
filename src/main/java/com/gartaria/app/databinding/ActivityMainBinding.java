/*
 * Holds typed references into the activity_main layout: its root ConstraintLayout, a
 * bottom-navigation FrameLayout, a ViewPager2 and a MaterialCardView. Instances come from inflate,
 * which delegates to bind, or from bind on an existing view, and bind throws naming the first
 * child id it cannot find.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout customBottomNavigationContainer;

  /**
   * This is the same object as rootView, because bind casts the root itself instead of looking it
   * up as a child.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ViewPager2 mainPane;

  @NonNull
  public final MaterialCardView mainPane1;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout customBottomNavigationContainer, @NonNull ConstraintLayout main,
      @NonNull ViewPager2 mainPane, @NonNull MaterialCardView mainPane1) {
    this.rootView = rootView;
    this.customBottomNavigationContainer = customBottomNavigationContainer;
    this.main = main;
    this.mainPane = mainPane;
    this.mainPane1 = mainPane1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; the addView below attaches the root and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // Each lookup stores its id first, so a break leaves id naming the missing view. Lookups run
    // in this order and stop at the first failure.
    missingId: {
      id = R.id.custom_bottom_navigation_container;
      FrameLayout customBottomNavigationContainer = ViewBindings.findChildViewById(rootView, id);
      if (customBottomNavigationContainer == null) {
        break missingId;
      }

      // The root needs no lookup. This cast, like the one in the constructor call, throws
      // ClassCastException if the layout root is some other view type.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.main_pane;
      ViewPager2 mainPane = ViewBindings.findChildViewById(rootView, id);
      if (mainPane == null) {
        break missingId;
      }

      id = R.id.main_pane1;
      MaterialCardView mainPane1 = ViewBindings.findChildViewById(rootView, id);
      if (mainPane1 == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, customBottomNavigationContainer,
          main, mainPane, mainPane1);
    }
    // Converts the id to a package:id/entry name for the message; a missing pager, for example,
    // gives a message ending in id/main_pane.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
