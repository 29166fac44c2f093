/*
 * Holds typed references to the views of the activity_tangsan_novel_reader layout, so callers can
 * reach them without repeated findViewById calls. Either inflate overload creates the view tree
 * and passes its root to bind. bind looks up ten required child views by ID in a fixed order and
 * builds the instance through the private constructor only if every one is found. The first lookup
 * that returns null ends the sequence with a NullPointerException naming that ID. The found views
 * become public final fields, and getRoot returns the root ConstraintLayout.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

public final class ActivityTangsanNovelReaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout tangsanReaderAppBar;

  @NonNull
  public final TextView tangsanReaderContent;

  @NonNull
  public final SwipeRefreshLayout tangsanReaderRefresh;

  @NonNull
  public final MaterialButton tangsanReaderRetryButton;

  @NonNull
  public final NestedScrollView tangsanReaderScroll;

  @NonNull
  public final TextView tangsanReaderStateMessage;

  @NonNull
  public final ProgressBar tangsanReaderStateProgress;

  @NonNull
  public final LinearLayout tangsanReaderStateView;

  @NonNull
  public final View tangsanReaderStatusSpacer;

  @NonNull
  public final MaterialToolbar tangsanReaderToolbar;

  /**
   * Private, so every instance comes from bind, which has already checked that no argument is
   * null; it only stores the references.
   */
  private ActivityTangsanNovelReaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout tangsanReaderAppBar, @NonNull TextView tangsanReaderContent,
      @NonNull SwipeRefreshLayout tangsanReaderRefresh,
      @NonNull MaterialButton tangsanReaderRetryButton, @NonNull NestedScrollView tangsanReaderScroll,
      @NonNull TextView tangsanReaderStateMessage, @NonNull ProgressBar tangsanReaderStateProgress,
      @NonNull LinearLayout tangsanReaderStateView, @NonNull View tangsanReaderStatusSpacer,
      @NonNull MaterialToolbar tangsanReaderToolbar) {
    this.rootView = rootView;
    this.tangsanReaderAppBar = tangsanReaderAppBar;
    this.tangsanReaderContent = tangsanReaderContent;
    this.tangsanReaderRefresh = tangsanReaderRefresh;
    this.tangsanReaderRetryButton = tangsanReaderRetryButton;
    this.tangsanReaderScroll = tangsanReaderScroll;
    this.tangsanReaderStateMessage = tangsanReaderStateMessage;
    this.tangsanReaderStateProgress = tangsanReaderStateProgress;
    this.tangsanReaderStateView = tangsanReaderStateView;
    this.tangsanReaderStatusSpacer = tangsanReaderStatusSpacer;
    this.tangsanReaderToolbar = tangsanReaderToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTangsanNovelReaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTangsanNovelReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. Passing parent still lets the inflater build layout params
    // from it, and the explicit addView below does the attaching, so a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_tangsan_novel_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTangsanNovelReaderBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break out of the labeled block it still holds the ID of
    // the view that was not found.
    int id;
    missingId: {
      id = R.id.tangsanReaderAppBar;
      // findChildViewById searches the views under rootView for this ID and returns null when none
      // matches.
      AppBarLayout tangsanReaderAppBar = ViewBindings.findChildViewById(rootView, id);
      if (tangsanReaderAppBar == null) {
        break missingId;
      }

      id = R.id.tangsanReaderContent;
      TextView tangsanReaderContent = ViewBindings.findChildViewById(rootView, id);
      if (tangsanReaderContent == null) {
        break missingId;
      }

      id = R.id.tangsanReaderRefresh;
      SwipeRefreshLayout tangsanReaderRefresh = ViewBindings.findChildViewById(rootView, id);
      if (tangsanReaderRefresh == null) {
        break missingId;
      }

      id = R.id.tangsanReaderRetryButton;
      MaterialButton tangsanReaderRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (tangsanReaderRetryButton == null) {
        break missingId;
      }

      id = R.id.tangsanReaderScroll;
      NestedScrollView tangsanReaderScroll = ViewBindings.findChildViewById(rootView, id);
      if (tangsanReaderScroll == null) {
        break missingId;
      }

      id = R.id.tangsanReaderStateMessage;
      TextView tangsanReaderStateMessage = ViewBindings.findChildViewById(rootView, id);
      if (tangsanReaderStateMessage == null) {
        break missingId;
      }

      id = R.id.tangsanReaderStateProgress;
      ProgressBar tangsanReaderStateProgress = ViewBindings.findChildViewById(rootView, id);
      if (tangsanReaderStateProgress == null) {
        break missingId;
      }

      id = R.id.tangsanReaderStateView;
      LinearLayout tangsanReaderStateView = ViewBindings.findChildViewById(rootView, id);
      if (tangsanReaderStateView == null) {
        break missingId;
      }

      id = R.id.tangsanReaderStatusSpacer;
      View tangsanReaderStatusSpacer = ViewBindings.findChildViewById(rootView, id);
      if (tangsanReaderStatusSpacer == null) {
        break missingId;
      }

      id = R.id.tangsanReaderToolbar;
      MaterialToolbar tangsanReaderToolbar = ViewBindings.findChildViewById(rootView, id);
      if (tangsanReaderToolbar == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the cast throws ClassCastException if the
      // view passed to bind is not a ConstraintLayout.
      return new ActivityTangsanNovelReaderBinding((ConstraintLayout) rootView, tangsanReaderAppBar,
          tangsanReaderContent, tangsanReaderRefresh, tangsanReaderRetryButton, tangsanReaderScroll,
          tangsanReaderStateMessage, tangsanReaderStateProgress, tangsanReaderStateView,
          tangsanReaderStatusSpacer, tangsanReaderToolbar);
    }
    // Turns the failed ID into its full resource name. For example, if tangsanReaderScroll is
    // absent, the first four lookups succeed, id is left at R.id.tangsanReaderScroll, and the
    // message ends with a name of the form package:id/tangsanReaderScroll.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
