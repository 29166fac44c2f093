/*
 * Binds the help screen layout: an app bar with toolbar, a swipe-refresh RecyclerView, and the
 * views statetb, statewu and statewz. inflate builds the tree and hands it to bind. bind finds six
 * children by ID under the root and also exposes the root itself as main. It builds the binding
 * only when all six are present; otherwise it throws with the first absent view's resource name.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class ActivityHelpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Same object as rootView; bind assigns it by casting the root.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * statetb, statewu and statewz are bound by ID as they stand; each must sit below the root for
   * bind to find it.
   */
  @NonNull
  public final LinearLayout statetb;

  @NonNull
  public final ConstraintLayout statewu;

  @NonNull
  public final TextView statewz;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final MaterialToolbar topAppBar;

  private ActivityHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ConstraintLayout main,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout statetb,
      @NonNull ConstraintLayout statewu, @NonNull TextView statewz,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.main = main;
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
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root because attachToRoot is false; parent only supplies its layout
    // params, and addView below needs a non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    // Lookups run from appBarLayout to topAppBar; if appBarLayout is present but recyclerView is
    // not, the break leaves id at R.id.recyclerView and the exception names it.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // Taken from the root directly instead of by lookup, because the child search never matches
      // rootView itself. id is not updated here, and no break can occur before the next
      // assignment.
      ConstraintLayout main = (ConstraintLayout) rootView;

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

      // rootView and main receive the same cast object; a root that is not a ConstraintLayout
      // throws ClassCastException.
      return new ActivityHelpBinding((ConstraintLayout) rootView, appBarLayout, main, recyclerView,
          statetb, statewu, statewz, swipeRefreshLayout, topAppBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
