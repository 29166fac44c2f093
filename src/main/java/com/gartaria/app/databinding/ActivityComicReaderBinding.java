/*
 * Binds the comic reader layout: a refreshable page list plus a state panel made of a progress
 * bar, a message and a retry button. inflate creates the tree and hands it to bind. bind resolves
 * all six children under the root in a fixed order and constructs the binding only when each one
 * is present; otherwise it throws, naming the first absent view.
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

import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

public final class ActivityComicReaderBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView readerRecycler;

  @NonNull
  public final SwipeRefreshLayout readerRefresh;

  @NonNull
  public final MaterialButton readerRetryButton;

  @NonNull
  public final TextView readerStateMessage;

  @NonNull
  public final ProgressBar readerStateProgress;

  @NonNull
  public final LinearLayout readerStateView;

  private ActivityComicReaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView readerRecycler, @NonNull SwipeRefreshLayout readerRefresh,
      @NonNull MaterialButton readerRetryButton, @NonNull TextView readerStateMessage,
      @NonNull ProgressBar readerStateProgress, @NonNull LinearLayout readerStateView) {
    this.rootView = rootView;
    this.readerRecycler = readerRecycler;
    this.readerRefresh = readerRefresh;
    this.readerRetryButton = readerRetryButton;
    this.readerStateMessage = readerStateMessage;
    this.readerStateProgress = readerStateProgress;
    this.readerStateView = readerStateView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a detached root: with no parent, it gets no layout params from one and is added
   * to nothing.
   */
  @NonNull
  public static ActivityComicReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityComicReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the return value is the layout root itself, which bind
    // needs; attachment, if asked, happens next through addView.
    View root = inflater.inflate(R.layout.activity_comic_reader, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityComicReaderBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    // The order of lookups decides which ID is reported: if readerRefresh and readerStateView are
    // both absent, the break happens at readerRefresh, so only that name appears in the message.
    missingId: {
      id = R.id.readerRecycler;
      RecyclerView readerRecycler = ViewBindings.findChildViewById(rootView, id);
      if (readerRecycler == null) {
        break missingId;
      }

      id = R.id.readerRefresh;
      SwipeRefreshLayout readerRefresh = ViewBindings.findChildViewById(rootView, id);
      if (readerRefresh == null) {
        break missingId;
      }

      id = R.id.readerRetryButton;
      MaterialButton readerRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (readerRetryButton == null) {
        break missingId;
      }

      id = R.id.readerStateMessage;
      TextView readerStateMessage = ViewBindings.findChildViewById(rootView, id);
      if (readerStateMessage == null) {
        break missingId;
      }

      id = R.id.readerStateProgress;
      ProgressBar readerStateProgress = ViewBindings.findChildViewById(rootView, id);
      if (readerStateProgress == null) {
        break missingId;
      }

      id = R.id.readerStateView;
      LinearLayout readerStateView = ViewBindings.findChildViewById(rootView, id);
      if (readerStateView == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded, so every field set by the constructor is
      // non-null; the cast throws ClassCastException if the root is another type.
      return new ActivityComicReaderBinding((ConstraintLayout) rootView, readerRecycler,
          readerRefresh, readerRetryButton, readerStateMessage, readerStateProgress,
          readerStateView);
    }
    // getResourceName gives the package-qualified name for id, which holds the last ID assigned
    // before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
