/*
 * Holds typed references to the views of the activity_avatar_wallpaper layout so callers reach
 * them without repeated id lookups. Both inflate methods end in bind, and a caller that already
 * has an inflated root can call bind directly. bind resolves all sixteen child views by id and
 * builds an instance only when every one is found; otherwise it throws, so a constructed binding
 * never holds a null view reference. The root must be a ConstraintLayout, because bind casts it
 * just before construction.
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
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.tabs.TabLayout;
import com.gartaria.app.R;

/**
 * Every view field is final and set once in the private constructor, so instances can only come
 * from bind.
 */
public final class ActivityAvatarWallpaperBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, which returns it typed as ConstraintLayout rather
   * than plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout avatarWallpaperAppBar;

  @NonNull
  public final RecyclerView categoryList;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final SwipeRefreshLayout contentRefresh;

  @NonNull
  public final TextView dataHint;

  @NonNull
  public final MaterialButton filterOrderHot;

  @NonNull
  public final MaterialButton filterOrderLatest;

  @NonNull
  public final RecyclerView imageRecycler;

  @NonNull
  public final MaterialButton stateAction;

  @NonNull
  public final TextView stateMessage;

  @NonNull
  public final ProgressBar stateProgress;

  @NonNull
  public final LinearLayout stateView;

  /**
   * Typed as plain View, so any widget carrying this id satisfies the lookup.
   */
  @NonNull
  public final View statusBarSpacer;

  @NonNull
  public final MaterialToolbar topAppBar;

  @NonNull
  public final TabLayout typeTabs;

  @NonNull
  public final MaterialButtonToggleGroup wallpaperOrderGroup;

  /**
   * Private so that bind is the only way in, and bind has already checked each argument for null;
   * the constructor itself only copies references.
   */
  private ActivityAvatarWallpaperBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout avatarWallpaperAppBar, @NonNull RecyclerView categoryList,
      @NonNull LinearLayout contentContainer, @NonNull SwipeRefreshLayout contentRefresh,
      @NonNull TextView dataHint, @NonNull MaterialButton filterOrderHot,
      @NonNull MaterialButton filterOrderLatest, @NonNull RecyclerView imageRecycler,
      @NonNull MaterialButton stateAction, @NonNull TextView stateMessage,
      @NonNull ProgressBar stateProgress, @NonNull LinearLayout stateView,
      @NonNull View statusBarSpacer, @NonNull MaterialToolbar topAppBar,
      @NonNull TabLayout typeTabs, @NonNull MaterialButtonToggleGroup wallpaperOrderGroup) {
    this.rootView = rootView;
    this.avatarWallpaperAppBar = avatarWallpaperAppBar;
    this.categoryList = categoryList;
    this.contentContainer = contentContainer;
    this.contentRefresh = contentRefresh;
    this.dataHint = dataHint;
    this.filterOrderHot = filterOrderHot;
    this.filterOrderLatest = filterOrderLatest;
    this.imageRecycler = imageRecycler;
    this.stateAction = stateAction;
    this.stateMessage = stateMessage;
    this.stateProgress = stateProgress;
    this.stateView = stateView;
    this.statusBarSpacer = statusBarSpacer;
    this.topAppBar = topAppBar;
    this.typeTabs = typeTabs;
    this.wallpaperOrderGroup = wallpaperOrderGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and the caller
   * must attach it itself.
   */
  @NonNull
  public static ActivityAvatarWallpaperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAvatarWallpaperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent with attachToRoot false so the inflater can still build layout params from the
    // parent, then adds the view by hand only when asked; attachToParent true with a null parent
    // fails with NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_avatar_wallpaper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAvatarWallpaperBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in a fixed order and the first absent view ends the block, so only that one is
    // reported: if dataHint and typeTabs are both absent, the message names dataHint, which is
    // checked fifth.
    missingId: {
      id = R.id.avatarWallpaperAppBar;
      // findChildViewById searches the root's children and their descendants, not the root itself;
      // a view found under this id but of another class fails with ClassCastException on
      // assignment rather than with the missing-view error.
      AppBarLayout avatarWallpaperAppBar = ViewBindings.findChildViewById(rootView, id);
      if (avatarWallpaperAppBar == null) {
        break missingId;
      }

      id = R.id.categoryList;
      RecyclerView categoryList = ViewBindings.findChildViewById(rootView, id);
      if (categoryList == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.contentRefresh;
      SwipeRefreshLayout contentRefresh = ViewBindings.findChildViewById(rootView, id);
      if (contentRefresh == null) {
        break missingId;
      }

      id = R.id.dataHint;
      TextView dataHint = ViewBindings.findChildViewById(rootView, id);
      if (dataHint == null) {
        break missingId;
      }

      id = R.id.filterOrderHot;
      MaterialButton filterOrderHot = ViewBindings.findChildViewById(rootView, id);
      if (filterOrderHot == null) {
        break missingId;
      }

      id = R.id.filterOrderLatest;
      MaterialButton filterOrderLatest = ViewBindings.findChildViewById(rootView, id);
      if (filterOrderLatest == null) {
        break missingId;
      }

      id = R.id.imageRecycler;
      RecyclerView imageRecycler = ViewBindings.findChildViewById(rootView, id);
      if (imageRecycler == null) {
        break missingId;
      }

      id = R.id.stateAction;
      MaterialButton stateAction = ViewBindings.findChildViewById(rootView, id);
      if (stateAction == null) {
        break missingId;
      }

      id = R.id.stateMessage;
      TextView stateMessage = ViewBindings.findChildViewById(rootView, id);
      if (stateMessage == null) {
        break missingId;
      }

      id = R.id.stateProgress;
      ProgressBar stateProgress = ViewBindings.findChildViewById(rootView, id);
      if (stateProgress == null) {
        break missingId;
      }

      id = R.id.stateView;
      LinearLayout stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      id = R.id.statusBarSpacer;
      View statusBarSpacer = ViewBindings.findChildViewById(rootView, id);
      if (statusBarSpacer == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      id = R.id.typeTabs;
      TabLayout typeTabs = ViewBindings.findChildViewById(rootView, id);
      if (typeTabs == null) {
        break missingId;
      }

      id = R.id.wallpaperOrderGroup;
      MaterialButtonToggleGroup wallpaperOrderGroup = ViewBindings.findChildViewById(rootView, id);
      if (wallpaperOrderGroup == null) {
        break missingId;
      }

      // The cast runs only after all sixteen lookups succeed, so a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new ActivityAvatarWallpaperBinding((ConstraintLayout) rootView, avatarWallpaperAppBar,
          categoryList, contentContainer, contentRefresh, dataHint, filterOrderHot,
          filterOrderLatest, imageRecycler, stateAction, stateMessage, stateProgress, stateView,
          statusBarSpacer, topAppBar, typeTabs, wallpaperOrderGroup);
    }
    // getResourceName turns the int id into its full package:type/entry name for the message, and
    // throwing instead of returning null keeps callers from ever receiving a partly bound object.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
