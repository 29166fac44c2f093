/*
 * Binds the activity_manhua_dao_reader layout to six required child views in final fields: a
 * RecyclerView with a swipe-refresh view, and a state area of layout, message text, progress bar
 * and retry button. Instances come from the inflate overloads, which end in bind, or from bind on
 * a view inflated elsewhere. bind checks each id in a fixed order and throws on the first one
 * missing, so a returned binding never holds null.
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

public final class ActivityManhuaDaoReaderBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout and handed out by getRoot.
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

  /**
   * Private so that bind, after its six null checks, is the only way to build one.
   */
  private ActivityManhuaDaoReaderBinding(@NonNull ConstraintLayout rootView,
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
   * Delegates with a null parent and no attaching, so the root is returned detached.
   */
  @NonNull
  public static ActivityManhuaDaoReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManhuaDaoReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only influences layout params here; attaching happens separately so bind always sees
    // the same root. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_manhua_dao_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManhuaDaoReaderBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // id is updated before each lookup, so the break leaves it naming the view that was not found.
    // Only the first missing view in this order is reported.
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

      // All six views were found by this point. The cast throws ClassCastException if the layout
      // root is not a ConstraintLayout.
      return new ActivityManhuaDaoReaderBinding((ConstraintLayout) rootView, readerRecycler,
          readerRefresh, readerRetryButton, readerStateMessage, readerStateProgress,
          readerStateView);
    }
    // Builds a package:id/entry name for the message; if readerRefresh is missing while
    // readerRecycler exists, the message ends in id/readerRefresh.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
