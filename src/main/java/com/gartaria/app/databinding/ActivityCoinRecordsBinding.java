/*
 * Binds the activity_coin_records layout. inflate builds the view tree, and bind looks up the app
 * bar, empty view, records list, refresh layout and toolbar by id, then stores them with the root
 * in final fields. The first view that is not found stops bind, and its resource name is reported
 * in a NullPointerException.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.gartaria.app.R;

public final class ActivityCoinRecordsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView recordsList;

  @NonNull
  public final SwipeRefreshLayout recordsRefresh;

  /**
   * This is the same object as rootView, because bind takes it from the root cast rather than from
   * an id lookup.
   */
  @NonNull
  public final CoordinatorLayout rootContainer;

  @NonNull
  public final MaterialToolbar topAppBar;

  private ActivityCoinRecordsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull TextView emptyView, @NonNull RecyclerView recordsList,
      @NonNull SwipeRefreshLayout recordsRefresh, @NonNull CoordinatorLayout rootContainer,
      @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.emptyView = emptyView;
    this.recordsList = recordsList;
    this.recordsRefresh = recordsRefresh;
    this.rootContainer = rootContainer;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCoinRecordsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCoinRecordsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the root can get layout params from it; attaching is done
    // separately so bind receives the root itself, and attachToParent true with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.activity_coin_records, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCoinRecordsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.emptyView;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.recordsList;
      RecyclerView recordsList = ViewBindings.findChildViewById(rootView, id);
      if (recordsList == null) {
        break missingId;
      }

      id = R.id.recordsRefresh;
      SwipeRefreshLayout recordsRefresh = ViewBindings.findChildViewById(rootView, id);
      if (recordsRefresh == null) {
        break missingId;
      }

      // The root itself is used here instead of a lookup. This cast runs before the toolbar check,
      // so a root that is not a CoordinatorLayout throws a ClassCastException even when topAppBar
      // is also missing.
      CoordinatorLayout rootContainer = (CoordinatorLayout) rootView;

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      return new ActivityCoinRecordsBinding((CoordinatorLayout) rootView, appBar, emptyView,
          recordsList, recordsRefresh, rootContainer, topAppBar);
    }
    // id still holds the view that failed. For example, it holds R.id.recordsList if appBar and
    // emptyView were found but the list was not, and the message ends with that id's
    // package:id/recordsList name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
