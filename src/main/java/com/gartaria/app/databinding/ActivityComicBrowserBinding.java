/*
 * Binds the activity_comic_browser layout to typed fields: the app bar and toolbar, a refreshable
 * recycler, a state panel with a message, a progress bar and a retry button, and a spacer view.
 * inflate creates the tree and passes its root to bind. bind checks nine ids in field order and
 * builds the instance only if all of them are present, and the first absent id is reported by name
 * in a NullPointerException.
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

public final class ActivityComicBrowserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout comicAppBar;

  @NonNull
  public final RecyclerView comicRecycler;

  @NonNull
  public final SwipeRefreshLayout comicRefresh;

  @NonNull
  public final MaterialButton comicRetryButton;

  @NonNull
  public final TextView comicStateMessage;

  @NonNull
  public final ProgressBar comicStateProgress;

  @NonNull
  public final LinearLayout comicStateView;

  @NonNull
  public final MaterialToolbar comicToolbar;

  /**
   * Typed as a plain View, so any view class in the layout with this id satisfies the lookup.
   */
  @NonNull
  public final View statusBarSpacer;

  /**
   * Stores the views that bind has already checked and does no checking of its own.
   */
  private ActivityComicBrowserBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout comicAppBar, @NonNull RecyclerView comicRecycler,
      @NonNull SwipeRefreshLayout comicRefresh, @NonNull MaterialButton comicRetryButton,
      @NonNull TextView comicStateMessage, @NonNull ProgressBar comicStateProgress,
      @NonNull LinearLayout comicStateView, @NonNull MaterialToolbar comicToolbar,
      @NonNull View statusBarSpacer) {
    this.rootView = rootView;
    this.comicAppBar = comicAppBar;
    this.comicRecycler = comicRecycler;
    this.comicRefresh = comicRefresh;
    this.comicRetryButton = comicRetryButton;
    this.comicStateMessage = comicStateMessage;
    this.comicStateProgress = comicStateProgress;
    this.comicStateView = comicStateView;
    this.comicToolbar = comicToolbar;
    this.statusBarSpacer = statusBarSpacer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityComicBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching, so the caller must place getRoot() in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityComicBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // parent while still returning the root. The addView below then attaches it when asked, and in
    // that case parent must be non-null.
    View root = inflater.inflate(R.layout.activity_comic_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a ConstraintLayout root that holds all nine ids. The cast comes only at construction,
   * so missing children are reported before a wrong root type.
   */
  @NonNull
  public static ActivityComicBrowserBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      id = R.id.comicAppBar;
      AppBarLayout comicAppBar = ViewBindings.findChildViewById(rootView, id);
      if (comicAppBar == null) {
        break missingId;
      }

      id = R.id.comicRecycler;
      RecyclerView comicRecycler = ViewBindings.findChildViewById(rootView, id);
      if (comicRecycler == null) {
        break missingId;
      }

      id = R.id.comicRefresh;
      SwipeRefreshLayout comicRefresh = ViewBindings.findChildViewById(rootView, id);
      if (comicRefresh == null) {
        break missingId;
      }

      id = R.id.comicRetryButton;
      MaterialButton comicRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (comicRetryButton == null) {
        break missingId;
      }

      id = R.id.comicStateMessage;
      TextView comicStateMessage = ViewBindings.findChildViewById(rootView, id);
      if (comicStateMessage == null) {
        break missingId;
      }

      id = R.id.comicStateProgress;
      ProgressBar comicStateProgress = ViewBindings.findChildViewById(rootView, id);
      if (comicStateProgress == null) {
        break missingId;
      }

      id = R.id.comicStateView;
      LinearLayout comicStateView = ViewBindings.findChildViewById(rootView, id);
      if (comicStateView == null) {
        break missingId;
      }

      id = R.id.comicToolbar;
      MaterialToolbar comicToolbar = ViewBindings.findChildViewById(rootView, id);
      if (comicToolbar == null) {
        break missingId;
      }

      // This is the last lookup, so statusBarSpacer is checked only after the eight views before
      // it were found.
      id = R.id.statusBarSpacer;
      View statusBarSpacer = ViewBindings.findChildViewById(rootView, id);
      if (statusBarSpacer == null) {
        break missingId;
      }

      return new ActivityComicBrowserBinding((ConstraintLayout) rootView, comicAppBar, comicRecycler,
          comicRefresh, comicRetryButton, comicStateMessage, comicStateProgress, comicStateView,
          comicToolbar, statusBarSpacer);
    }
    // For example, if comicRetryButton were missing, id would hold R.id.comicRetryButton here and
    // the message would end with its package:id/comicRetryButton name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
