/*
 * Binds the activity_tangsan_novel_detail layout, giving typed access to nine views under a
 * ConstraintLayout root. The inflate overloads build the view tree and then call bind, which can
 * also be given a tree that was built elsewhere. bind looks each view up by id in a fixed order
 * and constructs the binding only when all nine are found; otherwise it throws a
 * NullPointerException that names the first id it could not find. Views are held in final fields
 * and never replaced.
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

/**
 * The private constructor and final fields mean that a binding exists only in its fully found
 * state, with the same view objects for as long as it is held.
 */
public final class ActivityTangsanNovelDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView tangsanChapterRecycler;

  @NonNull
  public final SwipeRefreshLayout tangsanChapterRefresh;

  @NonNull
  public final MaterialButton tangsanChapterRetryButton;

  @NonNull
  public final TextView tangsanChapterStateMessage;

  @NonNull
  public final ProgressBar tangsanChapterStateProgress;

  @NonNull
  public final LinearLayout tangsanChapterStateView;

  @NonNull
  public final AppBarLayout tangsanDetailAppBar;

  @NonNull
  public final View tangsanDetailStatusSpacer;

  @NonNull
  public final MaterialToolbar tangsanDetailToolbar;

  /**
   * Argument order follows the lookup order in bind, which places the chapter views before the
   * detail app bar, spacer and toolbar.
   */
  private ActivityTangsanNovelDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView tangsanChapterRecycler,
      @NonNull SwipeRefreshLayout tangsanChapterRefresh,
      @NonNull MaterialButton tangsanChapterRetryButton,
      @NonNull TextView tangsanChapterStateMessage,
      @NonNull ProgressBar tangsanChapterStateProgress, @NonNull LinearLayout tangsanChapterStateView,
      @NonNull AppBarLayout tangsanDetailAppBar, @NonNull View tangsanDetailStatusSpacer,
      @NonNull MaterialToolbar tangsanDetailToolbar) {
    this.rootView = rootView;
    this.tangsanChapterRecycler = tangsanChapterRecycler;
    this.tangsanChapterRefresh = tangsanChapterRefresh;
    this.tangsanChapterRetryButton = tangsanChapterRetryButton;
    this.tangsanChapterStateMessage = tangsanChapterStateMessage;
    this.tangsanChapterStateProgress = tangsanChapterStateProgress;
    this.tangsanChapterStateView = tangsanChapterStateView;
    this.tangsanDetailAppBar = tangsanDetailAppBar;
    this.tangsanDetailStatusSpacer = tangsanDetailStatusSpacer;
    this.tangsanDetailToolbar = tangsanDetailToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTangsanNovelDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTangsanNovelDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed for attaching so that inflate returns the layout's own root, which
    // bind needs; the parent, if any, is used only to build that root's LayoutParams.
    View root = inflater.inflate(R.layout.activity_tangsan_novel_detail, parent, false);
    // With attachToParent true, parent must be non-null, or the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTangsanNovelDetailBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported below.
    int id;
    // Lookups stop at the first miss, so the chapter views are checked first and reported first: a
    // layout missing both tangsanChapterRecycler and tangsanDetailToolbar gives a message naming
    // only tangsanChapterRecycler.
    missingId: {
      id = R.id.tangsanChapterRecycler;
      // The result is assigned straight to RecyclerView, so a view with this id but of another
      // class throws ClassCastException here rather than being reported as missing.
      RecyclerView tangsanChapterRecycler = ViewBindings.findChildViewById(rootView, id);
      if (tangsanChapterRecycler == null) {
        break missingId;
      }

      id = R.id.tangsanChapterRefresh;
      SwipeRefreshLayout tangsanChapterRefresh = ViewBindings.findChildViewById(rootView, id);
      if (tangsanChapterRefresh == null) {
        break missingId;
      }

      id = R.id.tangsanChapterRetryButton;
      MaterialButton tangsanChapterRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (tangsanChapterRetryButton == null) {
        break missingId;
      }

      id = R.id.tangsanChapterStateMessage;
      TextView tangsanChapterStateMessage = ViewBindings.findChildViewById(rootView, id);
      if (tangsanChapterStateMessage == null) {
        break missingId;
      }

      id = R.id.tangsanChapterStateProgress;
      ProgressBar tangsanChapterStateProgress = ViewBindings.findChildViewById(rootView, id);
      if (tangsanChapterStateProgress == null) {
        break missingId;
      }

      id = R.id.tangsanChapterStateView;
      LinearLayout tangsanChapterStateView = ViewBindings.findChildViewById(rootView, id);
      if (tangsanChapterStateView == null) {
        break missingId;
      }

      id = R.id.tangsanDetailAppBar;
      AppBarLayout tangsanDetailAppBar = ViewBindings.findChildViewById(rootView, id);
      if (tangsanDetailAppBar == null) {
        break missingId;
      }

      id = R.id.tangsanDetailStatusSpacer;
      // Typed as View, so any class of view with this id satisfies the lookup.
      View tangsanDetailStatusSpacer = ViewBindings.findChildViewById(rootView, id);
      if (tangsanDetailStatusSpacer == null) {
        break missingId;
      }

      id = R.id.tangsanDetailToolbar;
      MaterialToolbar tangsanDetailToolbar = ViewBindings.findChildViewById(rootView, id);
      if (tangsanDetailToolbar == null) {
        break missingId;
      }

      // Reached only when all nine views were found; the root is cast here, so a root that is not
      // a ConstraintLayout throws ClassCastException at this point.
      return new ActivityTangsanNovelDetailBinding((ConstraintLayout) rootView,
          tangsanChapterRecycler, tangsanChapterRefresh, tangsanChapterRetryButton,
          tangsanChapterStateMessage, tangsanChapterStateProgress, tangsanChapterStateView,
          tangsanDetailAppBar, tangsanDetailStatusSpacer, tangsanDetailToolbar);
    }
    // The id that was last assigned before the break names the missing view, and getResourceName
    // turns it into a package:type/entry string; an id without a resource name makes this call
    // throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
