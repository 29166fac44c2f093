/*
 * Holds the views of the dialog_feedback_history layout: a LinearLayout root containing a title,
 * an info text, an empty-state text, a SwipeRefreshLayout and a RecyclerView. bind resolves all
 * five by id in a fixed order and fails fast on the first absent one. inflate is the usual entry
 * point: it creates the layout and then calls bind. getRoot returns the same LinearLayout that
 * bind received.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class DialogFeedbackHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView historyEmptyView;

  @NonNull
  public final TextView historyInfoView;

  @NonNull
  public final RecyclerView historyRecyclerView;

  /**
   * bind finds this view and the RecyclerView by separate ids, each searched from the root.
   */
  @NonNull
  public final SwipeRefreshLayout historyRefresh;

  @NonNull
  public final TextView historyTitleView;

  private DialogFeedbackHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView historyEmptyView, @NonNull TextView historyInfoView,
      @NonNull RecyclerView historyRecyclerView, @NonNull SwipeRefreshLayout historyRefresh,
      @NonNull TextView historyTitleView) {
    this.rootView = rootView;
    this.historyEmptyView = historyEmptyView;
    this.historyInfoView = historyInfoView;
    this.historyRecyclerView = historyRecyclerView;
    this.historyRefresh = historyRefresh;
    this.historyTitleView = historyTitleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFeedbackHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFeedbackHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the inflated layout, which keeps bind working
    // on the right root.
    View root = inflater.inflate(R.layout.dialog_feedback_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFeedbackHistoryBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block, so its last value survives the break and can name
    // the missing view.
    int id;
    missingId: {
      id = R.id.historyEmptyView;
      TextView historyEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (historyEmptyView == null) {
        break missingId;
      }

      id = R.id.historyInfoView;
      TextView historyInfoView = ViewBindings.findChildViewById(rootView, id);
      if (historyInfoView == null) {
        break missingId;
      }

      id = R.id.historyRecyclerView;
      RecyclerView historyRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (historyRecyclerView == null) {
        break missingId;
      }

      // Example: if historyRefresh is missing, the three earlier lookups succeed, id holds
      // R.id.historyRefresh, and historyTitleView is never searched.
      id = R.id.historyRefresh;
      SwipeRefreshLayout historyRefresh = ViewBindings.findChildViewById(rootView, id);
      if (historyRefresh == null) {
        break missingId;
      }

      id = R.id.historyTitleView;
      TextView historyTitleView = ViewBindings.findChildViewById(rootView, id);
      if (historyTitleView == null) {
        break missingId;
      }

      return new DialogFeedbackHistoryBinding((LinearLayout) rootView, historyEmptyView,
          historyInfoView, historyRecyclerView, historyRefresh, historyTitleView);
    }
    // Reaching this line means some required child was not found; the exception is unchecked and
    // carries the resolved id name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
