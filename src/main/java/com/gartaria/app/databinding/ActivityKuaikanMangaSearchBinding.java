/*
 * Binds the views of the activity_kuaikan_manga_search layout to typed fields, so callers can
 * reach them without doing their own lookups. Both inflate overloads build the view tree from that
 * layout and pass its root to bind. bind looks up nine required descendants by ID, and at the
 * first one that is absent it throws a NullPointerException naming it. Only a bind that finds all
 * nine constructs an instance, so every field of a returned binding is non-null and is never
 * reassigned.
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

public final class ActivityKuaikanMangaSearchBinding implements ViewBinding {
  /**
   * Root of the bound tree, reachable only through getRoot. bind casts the given view to
   * ConstraintLayout, so a root of another type fails with ClassCastException even after all nine
   * lookups succeed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout kuaikanAppBar;

  @NonNull
  public final RecyclerView kuaikanRecycler;

  @NonNull
  public final SwipeRefreshLayout kuaikanRefresh;

  @NonNull
  public final MaterialButton kuaikanRetryButton;

  @NonNull
  public final TextView kuaikanStateMessage;

  @NonNull
  public final ProgressBar kuaikanStateProgress;

  @NonNull
  public final LinearLayout kuaikanStateView;

  @NonNull
  public final View kuaikanStatusSpacer;

  @NonNull
  public final MaterialToolbar kuaikanToolbar;

  /**
   * Private, so the only caller is bind, which has already checked each view argument for null.
   */
  private ActivityKuaikanMangaSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout kuaikanAppBar, @NonNull RecyclerView kuaikanRecycler,
      @NonNull SwipeRefreshLayout kuaikanRefresh, @NonNull MaterialButton kuaikanRetryButton,
      @NonNull TextView kuaikanStateMessage, @NonNull ProgressBar kuaikanStateProgress,
      @NonNull LinearLayout kuaikanStateView, @NonNull View kuaikanStatusSpacer,
      @NonNull MaterialToolbar kuaikanToolbar) {
    this.rootView = rootView;
    this.kuaikanAppBar = kuaikanAppBar;
    this.kuaikanRecycler = kuaikanRecycler;
    this.kuaikanRefresh = kuaikanRefresh;
    this.kuaikanRetryButton = kuaikanRetryButton;
    this.kuaikanStateMessage = kuaikanStateMessage;
    this.kuaikanStateProgress = kuaikanStateProgress;
    this.kuaikanStateView = kuaikanStateView;
    this.kuaikanStatusSpacer = kuaikanStatusSpacer;
    this.kuaikanToolbar = kuaikanToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKuaikanMangaSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot turn the layout root's layout attributes into
    // LayoutParams, and the root stays detached for the caller to place, such as through
    // setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKuaikanMangaSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here because attaching is done by hand below; the parent only
    // supplies LayoutParams. If the inflater attached, it would return the parent instead of the
    // layout's own root that bind needs.
    View root = inflater.inflate(R.layout.activity_kuaikan_manga_search, parent, false);
    if (attachToParent) {
      // When attachToParent is true and parent is null, this line throws NullPointerException
      // before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKuaikanMangaSearchBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup failed, for use on the error path below.
    int id;
    missingId: {
      id = R.id.kuaikanAppBar;
      // Each step sets id before searching beneath rootView, so the order of checks decides which
      // name is reported. For example, with both kuaikanRecycler and kuaikanToolbar absent, the
      // break comes at kuaikanRecycler and only that name appears.
      AppBarLayout kuaikanAppBar = ViewBindings.findChildViewById(rootView, id);
      if (kuaikanAppBar == null) {
        break missingId;
      }

      id = R.id.kuaikanRecycler;
      RecyclerView kuaikanRecycler = ViewBindings.findChildViewById(rootView, id);
      if (kuaikanRecycler == null) {
        break missingId;
      }

      id = R.id.kuaikanRefresh;
      SwipeRefreshLayout kuaikanRefresh = ViewBindings.findChildViewById(rootView, id);
      if (kuaikanRefresh == null) {
        break missingId;
      }

      id = R.id.kuaikanRetryButton;
      MaterialButton kuaikanRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (kuaikanRetryButton == null) {
        break missingId;
      }

      id = R.id.kuaikanStateMessage;
      TextView kuaikanStateMessage = ViewBindings.findChildViewById(rootView, id);
      if (kuaikanStateMessage == null) {
        break missingId;
      }

      id = R.id.kuaikanStateProgress;
      ProgressBar kuaikanStateProgress = ViewBindings.findChildViewById(rootView, id);
      if (kuaikanStateProgress == null) {
        break missingId;
      }

      id = R.id.kuaikanStateView;
      LinearLayout kuaikanStateView = ViewBindings.findChildViewById(rootView, id);
      if (kuaikanStateView == null) {
        break missingId;
      }

      id = R.id.kuaikanStatusSpacer;
      View kuaikanStatusSpacer = ViewBindings.findChildViewById(rootView, id);
      if (kuaikanStatusSpacer == null) {
        break missingId;
      }

      id = R.id.kuaikanToolbar;
      MaterialToolbar kuaikanToolbar = ViewBindings.findChildViewById(rootView, id);
      if (kuaikanToolbar == null) {
        break missingId;
      }

      return new ActivityKuaikanMangaSearchBinding((ConstraintLayout) rootView, kuaikanAppBar,
          kuaikanRecycler, kuaikanRefresh, kuaikanRetryButton, kuaikanStateMessage,
          kuaikanStateProgress, kuaikanStateView, kuaikanStatusSpacer, kuaikanToolbar);
    }
    // getResourceName turns the int ID into its package:type/entry name, so a missing app bar
    // yields a message ending in id/kuaikanAppBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
