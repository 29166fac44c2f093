/*
 * Holds typed references to the fifteen views of the activity_avatar_wallpaper_search layout,
 * among them the search input row, result list, refresh layout, tabs and a group of state views.
 * Either inflate method builds the layout and hands the root to bind, or a caller passes an
 * existing root to bind directly. bind looks up every view by id and constructs the binding only
 * if none is missing; the first absent view raises an exception naming its id. The root has to be
 * a ConstraintLayout, since bind casts it before building the instance.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gartaria.app.R;

/**
 * All view fields are final and assigned once by the private constructor, so the only source of
 * instances is bind.
 */
public final class ActivityAvatarWallpaperSearchBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which keeps the ConstraintLayout type instead of
   * plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout searchAppBar;

  @NonNull
  public final MaterialButton searchButton;

  @NonNull
  public final LinearLayout searchContent;

  @NonNull
  public final TextInputEditText searchInput;

  @NonNull
  public final TextInputLayout searchInputLayout;

  @NonNull
  public final LinearLayout searchInputRow;

  @NonNull
  public final RecyclerView searchRecycler;

  @NonNull
  public final SwipeRefreshLayout searchRefresh;

  @NonNull
  public final MaterialButton searchStateAction;

  @NonNull
  public final TextView searchStateMessage;

  @NonNull
  public final ProgressBar searchStateProgress;

  @NonNull
  public final LinearLayout searchStateView;

  /**
   * Declared as plain View, so whatever widget carries this id in the layout is accepted.
   */
  @NonNull
  public final View searchStatusSpacer;

  @NonNull
  public final TabLayout searchTabs;

  @NonNull
  public final MaterialToolbar searchToolbar;

  /**
   * Only bind calls this, after confirming every argument is non-null; no checks happen here.
   */
  private ActivityAvatarWallpaperSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout searchAppBar, @NonNull MaterialButton searchButton,
      @NonNull LinearLayout searchContent, @NonNull TextInputEditText searchInput,
      @NonNull TextInputLayout searchInputLayout, @NonNull LinearLayout searchInputRow,
      @NonNull RecyclerView searchRecycler, @NonNull SwipeRefreshLayout searchRefresh,
      @NonNull MaterialButton searchStateAction, @NonNull TextView searchStateMessage,
      @NonNull ProgressBar searchStateProgress, @NonNull LinearLayout searchStateView,
      @NonNull View searchStatusSpacer, @NonNull TabLayout searchTabs,
      @NonNull MaterialToolbar searchToolbar) {
    this.rootView = rootView;
    this.searchAppBar = searchAppBar;
    this.searchButton = searchButton;
    this.searchContent = searchContent;
    this.searchInput = searchInput;
    this.searchInputLayout = searchInputLayout;
    this.searchInputRow = searchInputRow;
    this.searchRecycler = searchRecycler;
    this.searchRefresh = searchRefresh;
    this.searchStateAction = searchStateAction;
    this.searchStateMessage = searchStateMessage;
    this.searchStateProgress = searchStateProgress;
    this.searchStateView = searchStateView;
    this.searchStatusSpacer = searchStatusSpacer;
    this.searchTabs = searchTabs;
    this.searchToolbar = searchToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating without a parent means the root receives no layout params from a container; the
   * caller is responsible for attaching it.
   */
  @NonNull
  public static ActivityAvatarWallpaperSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAvatarWallpaperSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so layout params still come from it, and the
    // view is added by hand only when attachToParent is true; that flag with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_avatar_wallpaper_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAvatarWallpaperSearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Order matters for the error: views are checked one after another and the first missing one
    // ends the block, so if searchInput and searchTabs are both absent the message names
    // searchInput, checked fourth.
    missingId: {
      id = R.id.searchAppBar;
      AppBarLayout searchAppBar = ViewBindings.findChildViewById(rootView, id);
      if (searchAppBar == null) {
        break missingId;
      }

      id = R.id.searchButton;
      MaterialButton searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.searchContent;
      LinearLayout searchContent = ViewBindings.findChildViewById(rootView, id);
      if (searchContent == null) {
        break missingId;
      }

      id = R.id.searchInput;
      // searchInput is found by its own id search from the root, not through searchInputLayout, so
      // finding one does not depend on having found the other.
      TextInputEditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.searchInputLayout;
      TextInputLayout searchInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchInputLayout == null) {
        break missingId;
      }

      id = R.id.searchInputRow;
      LinearLayout searchInputRow = ViewBindings.findChildViewById(rootView, id);
      if (searchInputRow == null) {
        break missingId;
      }

      id = R.id.searchRecycler;
      RecyclerView searchRecycler = ViewBindings.findChildViewById(rootView, id);
      if (searchRecycler == null) {
        break missingId;
      }

      id = R.id.searchRefresh;
      SwipeRefreshLayout searchRefresh = ViewBindings.findChildViewById(rootView, id);
      if (searchRefresh == null) {
        break missingId;
      }

      id = R.id.searchStateAction;
      MaterialButton searchStateAction = ViewBindings.findChildViewById(rootView, id);
      if (searchStateAction == null) {
        break missingId;
      }

      id = R.id.searchStateMessage;
      TextView searchStateMessage = ViewBindings.findChildViewById(rootView, id);
      if (searchStateMessage == null) {
        break missingId;
      }

      id = R.id.searchStateProgress;
      ProgressBar searchStateProgress = ViewBindings.findChildViewById(rootView, id);
      if (searchStateProgress == null) {
        break missingId;
      }

      id = R.id.searchStateView;
      LinearLayout searchStateView = ViewBindings.findChildViewById(rootView, id);
      if (searchStateView == null) {
        break missingId;
      }

      id = R.id.searchStatusSpacer;
      View searchStatusSpacer = ViewBindings.findChildViewById(rootView, id);
      if (searchStatusSpacer == null) {
        break missingId;
      }

      id = R.id.searchTabs;
      TabLayout searchTabs = ViewBindings.findChildViewById(rootView, id);
      if (searchTabs == null) {
        break missingId;
      }

      id = R.id.searchToolbar;
      MaterialToolbar searchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (searchToolbar == null) {
        break missingId;
      }

      // The root is cast only once every lookup has succeeded; a root of another class throws
      // ClassCastException here instead of the missing-view error.
      return new ActivityAvatarWallpaperSearchBinding((ConstraintLayout) rootView, searchAppBar,
          searchButton, searchContent, searchInput, searchInputLayout, searchInputRow,
          searchRecycler, searchRefresh, searchStateAction, searchStateMessage, searchStateProgress,
          searchStateView, searchStatusSpacer, searchTabs, searchToolbar);
    }
    // The id left from the last lookup is resolved to its full resource name for the message, and
    // throwing rather than returning null means no caller ever holds a binding with missing views.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
