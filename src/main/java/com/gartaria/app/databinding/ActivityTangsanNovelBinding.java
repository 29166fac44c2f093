/*
 * Binds the activity_tangsan_novel layout by finding ten views under a ConstraintLayout root and
 * holding them in final public fields. A tree is created by inflate, or supplied by the caller to
 * bind. bind checks each id in turn and passes the views to the private constructor, or throws a
 * NullPointerException naming the first id it cannot find. A returned binding is therefore
 * complete, and it holds its views without ever replacing them.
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

/**
 * Every field is assigned once in the constructor and never changes, so code holding a binding can
 * keep its views without finding them again.
 */
public final class ActivityTangsanNovelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout tangsanAppBar;

  @NonNull
  public final RecyclerView tangsanRecycler;

  @NonNull
  public final SwipeRefreshLayout tangsanRefresh;

  @NonNull
  public final MaterialButton tangsanRetryButton;

  @NonNull
  public final TextView tangsanStateMessage;

  @NonNull
  public final ProgressBar tangsanStateProgress;

  @NonNull
  public final LinearLayout tangsanStateView;

  /**
   * This field is typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View tangsanStatusSpacer;

  @NonNull
  public final TabLayout tangsanTagTabs;

  @NonNull
  public final MaterialToolbar tangsanToolbar;

  /**
   * Only bind reaches this constructor, and only after each lookup has returned a non-null view.
   */
  private ActivityTangsanNovelBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout tangsanAppBar, @NonNull RecyclerView tangsanRecycler,
      @NonNull SwipeRefreshLayout tangsanRefresh, @NonNull MaterialButton tangsanRetryButton,
      @NonNull TextView tangsanStateMessage, @NonNull ProgressBar tangsanStateProgress,
      @NonNull LinearLayout tangsanStateView, @NonNull View tangsanStatusSpacer,
      @NonNull TabLayout tangsanTagTabs, @NonNull MaterialToolbar tangsanToolbar) {
    this.rootView = rootView;
    this.tangsanAppBar = tangsanAppBar;
    this.tangsanRecycler = tangsanRecycler;
    this.tangsanRefresh = tangsanRefresh;
    this.tangsanRetryButton = tangsanRetryButton;
    this.tangsanStateMessage = tangsanStateMessage;
    this.tangsanStateProgress = tangsanStateProgress;
    this.tangsanStateView = tangsanStateView;
    this.tangsanStatusSpacer = tangsanStatusSpacer;
    this.tangsanTagTabs = tangsanTagTabs;
    this.tangsanToolbar = tangsanToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root exactly as bind received it, typed as ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static ActivityTangsanNovelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTangsanNovelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false in this call, so inflate returns the layout's root and not the
    // parent, while a non-null parent still supplies the LayoutParams for that root.
    View root = inflater.inflate(R.layout.activity_tangsan_novel, parent, false);
    // A null parent combined with attachToParent true throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTangsanNovelBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported below.
    int id;
    // Only one missing id is reported per call: the first one missing in this alphabetical order.
    // If tangsanRecycler and tangsanToolbar were both absent, the message would name
    // tangsanRecycler.
    missingId: {
      id = R.id.tangsanAppBar;
      AppBarLayout tangsanAppBar = ViewBindings.findChildViewById(rootView, id);
      if (tangsanAppBar == null) {
        break missingId;
      }

      id = R.id.tangsanRecycler;
      RecyclerView tangsanRecycler = ViewBindings.findChildViewById(rootView, id);
      if (tangsanRecycler == null) {
        break missingId;
      }

      id = R.id.tangsanRefresh;
      SwipeRefreshLayout tangsanRefresh = ViewBindings.findChildViewById(rootView, id);
      if (tangsanRefresh == null) {
        break missingId;
      }

      id = R.id.tangsanRetryButton;
      MaterialButton tangsanRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (tangsanRetryButton == null) {
        break missingId;
      }

      id = R.id.tangsanStateMessage;
      TextView tangsanStateMessage = ViewBindings.findChildViewById(rootView, id);
      if (tangsanStateMessage == null) {
        break missingId;
      }

      id = R.id.tangsanStateProgress;
      ProgressBar tangsanStateProgress = ViewBindings.findChildViewById(rootView, id);
      if (tangsanStateProgress == null) {
        break missingId;
      }

      id = R.id.tangsanStateView;
      LinearLayout tangsanStateView = ViewBindings.findChildViewById(rootView, id);
      if (tangsanStateView == null) {
        break missingId;
      }

      id = R.id.tangsanStatusSpacer;
      // Declared as View, so this lookup accepts a view of any class that carries this id.
      View tangsanStatusSpacer = ViewBindings.findChildViewById(rootView, id);
      if (tangsanStatusSpacer == null) {
        break missingId;
      }

      id = R.id.tangsanTagTabs;
      TabLayout tangsanTagTabs = ViewBindings.findChildViewById(rootView, id);
      if (tangsanTagTabs == null) {
        break missingId;
      }

      id = R.id.tangsanToolbar;
      MaterialToolbar tangsanToolbar = ViewBindings.findChildViewById(rootView, id);
      if (tangsanToolbar == null) {
        break missingId;
      }

      // The cast to ConstraintLayout is made only after all ten lookups succeed, so a root of
      // another class gives ClassCastException and never the missing-view message.
      return new ActivityTangsanNovelBinding((ConstraintLayout) rootView, tangsanAppBar,
          tangsanRecycler, tangsanRefresh, tangsanRetryButton, tangsanStateMessage,
          tangsanStateProgress, tangsanStateView, tangsanStatusSpacer, tangsanTagTabs,
          tangsanToolbar);
    }
    // Converts the id that was last assigned before the break into its package:type/entry name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
