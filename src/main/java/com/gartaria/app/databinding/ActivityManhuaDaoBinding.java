/*
 * Binds the activity_manhua_dao layout to ten required child views held in final fields. These are
 * an app bar, toolbar and tab layout, a RecyclerView with a swipe-refresh view, a spacer view, and
 * a state area made of a layout, message text, progress bar and retry button. Callers get an
 * instance from either inflate overload, which always ends in bind, or from bind on a view
 * inflated elsewhere. bind looks up each id in turn and throws on the first one that is missing,
 * so a returned binding has no null fields.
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
import com.google.android.material.tabs.TabLayout;
import com.gartaria.app.R;

public final class ActivityManhuaDaoBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; it is the view that was handed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout manhuaAppBar;

  @NonNull
  public final RecyclerView manhuaRecycler;

  @NonNull
  public final SwipeRefreshLayout manhuaRefresh;

  @NonNull
  public final MaterialButton manhuaRetryButton;

  @NonNull
  public final TextView manhuaStateMessage;

  @NonNull
  public final ProgressBar manhuaStateProgress;

  @NonNull
  public final LinearLayout manhuaStateView;

  @NonNull
  public final View manhuaStatusSpacer;

  @NonNull
  public final TabLayout manhuaTagTabs;

  @NonNull
  public final MaterialToolbar manhuaToolbar;

  /**
   * Private: bind is the only caller, and it has already null-checked all ten views.
   */
  private ActivityManhuaDaoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout manhuaAppBar, @NonNull RecyclerView manhuaRecycler,
      @NonNull SwipeRefreshLayout manhuaRefresh, @NonNull MaterialButton manhuaRetryButton,
      @NonNull TextView manhuaStateMessage, @NonNull ProgressBar manhuaStateProgress,
      @NonNull LinearLayout manhuaStateView, @NonNull View manhuaStatusSpacer,
      @NonNull TabLayout manhuaTagTabs, @NonNull MaterialToolbar manhuaToolbar) {
    this.rootView = rootView;
    this.manhuaAppBar = manhuaAppBar;
    this.manhuaRecycler = manhuaRecycler;
    this.manhuaRefresh = manhuaRefresh;
    this.manhuaRetryButton = manhuaRetryButton;
    this.manhuaStateMessage = manhuaStateMessage;
    this.manhuaStateProgress = manhuaStateProgress;
    this.manhuaStateView = manhuaStateView;
    this.manhuaStatusSpacer = manhuaStatusSpacer;
    this.manhuaTagTabs = manhuaTagTabs;
    this.manhuaToolbar = manhuaToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attaching, so the root's layout
   * params are not resolved against any container.
   */
  @NonNull
  public static ActivityManhuaDaoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManhuaDaoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; parent only provides layout params, and
    // attaching is left to the explicit addView.
    View root = inflater.inflate(R.layout.activity_manhua_dao, parent, false);
    // addView runs before bind, so if bind then throws, the root stays attached to parent. A true
    // flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManhuaDaoBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // id is set before every lookup, so a break exits with id naming the missing view. When
    // several views are absent, only the first one in this order is reported.
    missingId: {
      id = R.id.manhuaAppBar;
      // findChildViewById returns null rather than throwing when the id is not found under
      // rootView, and each null check depends on that.
      AppBarLayout manhuaAppBar = ViewBindings.findChildViewById(rootView, id);
      if (manhuaAppBar == null) {
        break missingId;
      }

      id = R.id.manhuaRecycler;
      RecyclerView manhuaRecycler = ViewBindings.findChildViewById(rootView, id);
      if (manhuaRecycler == null) {
        break missingId;
      }

      id = R.id.manhuaRefresh;
      SwipeRefreshLayout manhuaRefresh = ViewBindings.findChildViewById(rootView, id);
      if (manhuaRefresh == null) {
        break missingId;
      }

      id = R.id.manhuaRetryButton;
      MaterialButton manhuaRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (manhuaRetryButton == null) {
        break missingId;
      }

      id = R.id.manhuaStateMessage;
      TextView manhuaStateMessage = ViewBindings.findChildViewById(rootView, id);
      if (manhuaStateMessage == null) {
        break missingId;
      }

      id = R.id.manhuaStateProgress;
      ProgressBar manhuaStateProgress = ViewBindings.findChildViewById(rootView, id);
      if (manhuaStateProgress == null) {
        break missingId;
      }

      id = R.id.manhuaStateView;
      LinearLayout manhuaStateView = ViewBindings.findChildViewById(rootView, id);
      if (manhuaStateView == null) {
        break missingId;
      }

      id = R.id.manhuaStatusSpacer;
      View manhuaStatusSpacer = ViewBindings.findChildViewById(rootView, id);
      if (manhuaStatusSpacer == null) {
        break missingId;
      }

      id = R.id.manhuaTagTabs;
      TabLayout manhuaTagTabs = ViewBindings.findChildViewById(rootView, id);
      if (manhuaTagTabs == null) {
        break missingId;
      }

      id = R.id.manhuaToolbar;
      MaterialToolbar manhuaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (manhuaToolbar == null) {
        break missingId;
      }

      // Reached only when none of the ten lookups broke out. The cast throws ClassCastException if
      // the layout root is not a ConstraintLayout.
      return new ActivityManhuaDaoBinding((ConstraintLayout) rootView, manhuaAppBar, manhuaRecycler,
          manhuaRefresh, manhuaRetryButton, manhuaStateMessage, manhuaStateProgress, manhuaStateView,
          manhuaStatusSpacer, manhuaTagTabs, manhuaToolbar);
    }
    // If, for example, only manhuaTagTabs is absent, the nine checks before it pass and the
    // message ends in id/manhuaTagTabs. getResourceName itself throws if the id is unknown to the
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
