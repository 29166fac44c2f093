/*
 * Binds the download management screen layout: a ConstraintLayout root plus thirteen required
 * children. These are the app bar and toolbar, a back icon and title, an actions row with filter,
 * search and more icons, a list inside a swipe-refresh container, and the statetb, statewu and
 * statewz views. bind finds each child by id in field order, and both inflate overloads end in
 * bind. As a result, every instance has all fields non-null and drawn from one inflated tree.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.gartaria.app.R;

public final class FragmentDownloadManagementBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView btnDownloadFilter;

  @NonNull
  public final ImageView btnDownloadMore;

  @NonNull
  public final ImageView btnDownloadSearch;

  @NonNull
  public final LinearLayout downloadActions;

  @NonNull
  public final ImageView downloadBack;

  @NonNull
  public final TextView downloadTitle;

  /**
   * findChildViewById returns the first match it meets below the root, so a second view with id
   * recyclerView deeper in the tree would not be the one bound.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout statetb;

  /**
   * A nested ConstraintLayout separate from the root. bind only requires that a view with this id
   * exists and has this type.
   */
  @NonNull
  public final ConstraintLayout statewu;

  @NonNull
  public final TextView statewz;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final MaterialToolbar topAppBar;

  private FragmentDownloadManagementBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageView btnDownloadFilter,
      @NonNull ImageView btnDownloadMore, @NonNull ImageView btnDownloadSearch,
      @NonNull LinearLayout downloadActions, @NonNull ImageView downloadBack,
      @NonNull TextView downloadTitle, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayout statetb, @NonNull ConstraintLayout statewu, @NonNull TextView statewz,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnDownloadFilter = btnDownloadFilter;
    this.btnDownloadMore = btnDownloadMore;
    this.btnDownloadSearch = btnDownloadSearch;
    this.downloadActions = downloadActions;
    this.downloadBack = downloadBack;
    this.downloadTitle = downloadTitle;
    this.recyclerView = recyclerView;
    this.statetb = statetb;
    this.statewu = statewu;
    this.statewz = statewz;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDownloadManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not resolved against a
    // container and the view is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDownloadManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that root is the layout's own view. With true, LayoutInflater
    // would return parent, and the cast in bind would target the wrong view. Attaching with a null
    // parent is not supported.
    View root = inflater.inflate(R.layout.fragment_download_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDownloadManagementBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out with its id to report it.
    int id;
    // Lookups run in field order, which here is alphabetical, and the first null breaks out with
    // id left on that view.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btnDownloadFilter;
      ImageView btnDownloadFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadFilter == null) {
        break missingId;
      }

      id = R.id.btnDownloadMore;
      ImageView btnDownloadMore = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadMore == null) {
        break missingId;
      }

      id = R.id.btnDownloadSearch;
      ImageView btnDownloadSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadSearch == null) {
        break missingId;
      }

      id = R.id.downloadActions;
      LinearLayout downloadActions = ViewBindings.findChildViewById(rootView, id);
      if (downloadActions == null) {
        break missingId;
      }

      id = R.id.downloadBack;
      ImageView downloadBack = ViewBindings.findChildViewById(rootView, id);
      if (downloadBack == null) {
        break missingId;
      }

      id = R.id.downloadTitle;
      TextView downloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (downloadTitle == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.statetb;
      LinearLayout statetb = ViewBindings.findChildViewById(rootView, id);
      if (statetb == null) {
        break missingId;
      }

      id = R.id.statewu;
      // Each lookup is typed by its local variable, so a view with id statewu that is not a
      // ConstraintLayout throws ClassCastException instead of being reported as missing.
      ConstraintLayout statewu = ViewBindings.findChildViewById(rootView, id);
      if (statewu == null) {
        break missingId;
      }

      id = R.id.statewz;
      TextView statewz = ViewBindings.findChildViewById(rootView, id);
      if (statewz == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // The root cast happens only here, so a root that is not a ConstraintLayout passes every
      // lookup and then throws ClassCastException.
      return new FragmentDownloadManagementBinding((ConstraintLayout) rootView, appBarLayout,
          btnDownloadFilter, btnDownloadMore, btnDownloadSearch, downloadActions, downloadBack,
          downloadTitle, recyclerView, statetb, statewu, statewz, swipeRefreshLayout, topAppBar);
    }
    // For example, a layout missing only btnDownloadSearch passes the first three lookups and
    // breaks with id equal to R.id.btnDownloadSearch. The message then names that resource, in the
    // form package:id/btnDownloadSearch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
