/*
 * Gives typed access to the activity_manhua_dao_detail layout through nine required child views.
 * These are an app bar with a toolbar and spacer, a chapter RecyclerView with a swipe-refresh
 * view, and a chapter state area of layout, message, progress bar and retry button. Both inflate
 * overloads funnel into bind, which can also be called on a view inflated elsewhere. bind fills
 * the fields only after every id lookup succeeds; otherwise it throws with the first missing id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

public final class ActivityManhuaDaoDetailBinding implements ViewBinding {
  /**
   * Private root, shared through getRoot; it is the very view given to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView chapterRecycler;

  @NonNull
  public final SwipeRefreshLayout chapterRefresh;

  @NonNull
  public final MaterialButton chapterRetryButton;

  @NonNull
  public final TextView chapterStateMessage;

  @NonNull
  public final ProgressBar chapterStateProgress;

  @NonNull
  public final LinearLayout chapterStateView;

  @NonNull
  public final AppBarLayout detailAppBar;

  @NonNull
  public final View detailStatusSpacer;

  @NonNull
  public final MaterialToolbar detailToolbar;

  /**
   * Only bind constructs instances, and only after all nine views were found, so no field is ever
   * null.
   */
  private ActivityManhuaDaoDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView chapterRecycler, @NonNull SwipeRefreshLayout chapterRefresh,
      @NonNull MaterialButton chapterRetryButton, @NonNull TextView chapterStateMessage,
      @NonNull ProgressBar chapterStateProgress, @NonNull LinearLayout chapterStateView,
      @NonNull AppBarLayout detailAppBar, @NonNull View detailStatusSpacer,
      @NonNull MaterialToolbar detailToolbar) {
    this.rootView = rootView;
    this.chapterRecycler = chapterRecycler;
    this.chapterRefresh = chapterRefresh;
    this.chapterRetryButton = chapterRetryButton;
    this.chapterStateMessage = chapterStateMessage;
    this.chapterStateProgress = chapterStateProgress;
    this.chapterStateView = chapterStateView;
    this.detailAppBar = detailAppBar;
    this.detailStatusSpacer = detailStatusSpacer;
    this.detailToolbar = detailToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating without a parent and without attaching, leaving the caller to place
   * getRoot() into a hierarchy.
   */
  @NonNull
  public static ActivityManhuaDaoDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManhuaDaoDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent, when given, only shapes the root's layout params.
    View root = inflater.inflate(R.layout.activity_manhua_dao_detail, parent, false);
    // A true attachToParent needs a non-null parent. The root is added before bind checks its
    // children, so it stays attached even if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManhuaDaoDetailBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // Before each lookup its id is written to id, so breaking out leaves the failing id behind for
    // the message. Checks run in this fixed order, and a later missing view is not reported while
    // an earlier one is absent.
    missingId: {
      id = R.id.chapterRecycler;
      // findChildViewById searches below rootView and yields null for an absent id, which the null
      // checks turn into a break.
      RecyclerView chapterRecycler = ViewBindings.findChildViewById(rootView, id);
      if (chapterRecycler == null) {
        break missingId;
      }

      id = R.id.chapterRefresh;
      SwipeRefreshLayout chapterRefresh = ViewBindings.findChildViewById(rootView, id);
      if (chapterRefresh == null) {
        break missingId;
      }

      id = R.id.chapterRetryButton;
      MaterialButton chapterRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (chapterRetryButton == null) {
        break missingId;
      }

      id = R.id.chapterStateMessage;
      TextView chapterStateMessage = ViewBindings.findChildViewById(rootView, id);
      if (chapterStateMessage == null) {
        break missingId;
      }

      id = R.id.chapterStateProgress;
      ProgressBar chapterStateProgress = ViewBindings.findChildViewById(rootView, id);
      if (chapterStateProgress == null) {
        break missingId;
      }

      id = R.id.chapterStateView;
      LinearLayout chapterStateView = ViewBindings.findChildViewById(rootView, id);
      if (chapterStateView == null) {
        break missingId;
      }

      id = R.id.detailAppBar;
      AppBarLayout detailAppBar = ViewBindings.findChildViewById(rootView, id);
      if (detailAppBar == null) {
        break missingId;
      }

      id = R.id.detailStatusSpacer;
      View detailStatusSpacer = ViewBindings.findChildViewById(rootView, id);
      if (detailStatusSpacer == null) {
        break missingId;
      }

      id = R.id.detailToolbar;
      MaterialToolbar detailToolbar = ViewBindings.findChildViewById(rootView, id);
      if (detailToolbar == null) {
        break missingId;
      }

      // Reached only when all nine checks passed. The root cast throws ClassCastException if the
      // layout's top view is not a ConstraintLayout.
      return new ActivityManhuaDaoDetailBinding((ConstraintLayout) rootView, chapterRecycler,
          chapterRefresh, chapterRetryButton, chapterStateMessage, chapterStateProgress,
          chapterStateView, detailAppBar, detailStatusSpacer, detailToolbar);
    }
    // The numeric id becomes a package:id/entry name, so a missing detailToolbar, with the eight
    // views before it found, gives a message ending in id/detailToolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
