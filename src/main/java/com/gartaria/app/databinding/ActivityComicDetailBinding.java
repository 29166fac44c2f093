/*
 * Holds typed references to the comic detail layout's views: a status spacer, an app bar with
 * toolbar, a swipe-to-refresh chapter list, and a state panel with progress bar, message and retry
 * button. Callers get an instance from inflate, which builds the view tree and passes it to bind,
 * or they call bind on an existing tree. bind looks up each child by ID and stops at the first one
 * that is absent. It runs the private constructor only after every lookup succeeds, so each public
 * field is non-null for the life of the instance.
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

public final class ActivityComicDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type narrows ViewBinding's View to
   * ConstraintLayout so callers need no cast.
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
   * Private so that instances come only from bind, after every view has been found.
   */
  private ActivityComicDetailBinding(@NonNull ConstraintLayout rootView,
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
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityComicDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityComicDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent; the parent still supplies layout params for that root, and attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.activity_comic_detail, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityComicDetailBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    // Each step stores the ID before its lookup, so on a break id names the view that was missing:
    // if chapterRecycler and chapterRefresh are found but chapterRetryButton is not, the block
    // exits with id set to R.id.chapterRetryButton and the later views are never searched.
    missingId: {
      id = R.id.chapterRecycler;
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

      // The root is cast rather than looked up; a root that is not a ConstraintLayout throws
      // ClassCastException here instead of the missing-view error.
      return new ActivityComicDetailBinding((ConstraintLayout) rootView, chapterRecycler,
          chapterRefresh, chapterRetryButton, chapterStateMessage, chapterStateProgress,
          chapterStateView, detailAppBar, detailStatusSpacer, detailToolbar);
    }
    // Turns the numeric ID into its resource name so the exception message reads as a view name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
