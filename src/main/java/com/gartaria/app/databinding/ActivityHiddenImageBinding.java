/*
 * Binds the hidden-image screen layout, which sits under a CoordinatorLayout root, to typed fields
 * for three buttons, two image previews, a hint text and the app bar with its toolbar. The inflate
 * overloads create the view hierarchy and then hand it to bind, while bind alone wraps a hierarchy
 * that already exists. bind resolves every field by id before the binding exists, so a constructed
 * binding never holds a null view. A layout lacking any of them makes bind throw instead.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

public final class ActivityHiddenImageBinding implements ViewBinding {
  /**
   * The top-level CoordinatorLayout, not looked up by id. getRoot() returns it for setContentView
   * or for adding to a container.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnGenerateHidden;

  @NonNull
  public final MaterialButton btnPickCover;

  @NonNull
  public final MaterialButton btnPickReveal;

  @NonNull
  public final ImageView coverPreview;

  @NonNull
  public final AppBarLayout hiddenAppBar;

  @NonNull
  public final TextView hiddenHint;

  @NonNull
  public final MaterialToolbar hiddenToolbar;

  @NonNull
  public final ImageView revealPreview;

  private ActivityHiddenImageBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnGenerateHidden, @NonNull MaterialButton btnPickCover,
      @NonNull MaterialButton btnPickReveal, @NonNull ImageView coverPreview,
      @NonNull AppBarLayout hiddenAppBar, @NonNull TextView hiddenHint,
      @NonNull MaterialToolbar hiddenToolbar, @NonNull ImageView revealPreview) {
    this.rootView = rootView;
    this.btnGenerateHidden = btnGenerateHidden;
    this.btnPickCover = btnPickCover;
    this.btnPickReveal = btnPickReveal;
    this.coverPreview = coverPreview;
    this.hiddenAppBar = hiddenAppBar;
    this.hiddenHint = hiddenHint;
    this.hiddenToolbar = hiddenToolbar;
    this.revealPreview = revealPreview;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHiddenImageBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload passes no parent and no attachment. The root then gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHiddenImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so it can build layout params. Attaching happens
    // afterwards and only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_hidden_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHiddenImageBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // The views are searched in field order, and id is updated before each search, so the catch
    // point below always knows which view was absent.
    missingId: {
      id = R.id.btnGenerateHidden;
      // findChildViewById infers its return type from the variable. A view with this id but of
      // another class would fail with ClassCastException on assignment rather than returning null.
      MaterialButton btnGenerateHidden = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerateHidden == null) {
        break missingId;
      }

      id = R.id.btnPickCover;
      MaterialButton btnPickCover = ViewBindings.findChildViewById(rootView, id);
      if (btnPickCover == null) {
        break missingId;
      }

      id = R.id.btnPickReveal;
      MaterialButton btnPickReveal = ViewBindings.findChildViewById(rootView, id);
      if (btnPickReveal == null) {
        break missingId;
      }

      id = R.id.coverPreview;
      ImageView coverPreview = ViewBindings.findChildViewById(rootView, id);
      if (coverPreview == null) {
        break missingId;
      }

      id = R.id.hiddenAppBar;
      AppBarLayout hiddenAppBar = ViewBindings.findChildViewById(rootView, id);
      if (hiddenAppBar == null) {
        break missingId;
      }

      id = R.id.hiddenHint;
      TextView hiddenHint = ViewBindings.findChildViewById(rootView, id);
      if (hiddenHint == null) {
        break missingId;
      }

      id = R.id.hiddenToolbar;
      MaterialToolbar hiddenToolbar = ViewBindings.findChildViewById(rootView, id);
      if (hiddenToolbar == null) {
        break missingId;
      }

      id = R.id.revealPreview;
      ImageView revealPreview = ViewBindings.findChildViewById(rootView, id);
      if (revealPreview == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout here. A layout whose top view is of another type
      // throws ClassCastException even when every child was found.
      return new ActivityHiddenImageBinding((CoordinatorLayout) rootView, btnGenerateHidden,
          btnPickCover, btnPickReveal, coverPreview, hiddenAppBar, hiddenHint, hiddenToolbar,
          revealPreview);
    }
    // Reported as NullPointerException with the resource name, e.g. "Missing required view with
    // ID: com.gartaria.app:id/coverPreview".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
