/*
 * Binds the media search screen's layout to typed fields, so callers reach its eighteen child
 * views without repeated lookups. An instance comes from inflate, which builds the layout and
 * passes its root to bind, or from bind called directly on a view that already holds this layout.
 * bind looks up each child id in turn and builds the object only when every lookup succeeds;
 * otherwise it throws, naming the first id it could not find. All fields are final, so a binding
 * keeps the views found when it was created.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.gartaria.app.R;

/**
 * Holds the root CoordinatorLayout plus one public final field per child that bind looks up; every
 * field is marked non-null because bind never passes null to the constructor.
 */
public final class ActivityMediaSearchBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; bind fills it by casting the view it was given.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final View mediaDivider;

  @NonNull
  public final ImageView mediaHistoryButton;

  @NonNull
  public final ImageView mediaManageSources;

  @NonNull
  public final AppBarLayout mediaSearchAppBar;

  @NonNull
  public final ImageView mediaSearchBack;

  @NonNull
  public final ImageView mediaSearchButton;

  @NonNull
  public final ConstraintLayout mediaSearchContent;

  @NonNull
  public final LinearLayout mediaSearchHeader;

  @NonNull
  public final EditText mediaSearchInput;

  @NonNull
  public final ProgressBar mediaSearchLoading;

  @NonNull
  public final TextView mediaSearchSummary;

  @NonNull
  public final MaterialToolbar mediaSearchToolbar;

  @NonNull
  public final TextView mediaSourceEmpty;

  @NonNull
  public final RecyclerView mediaSourceList;

  @NonNull
  public final TextView mediaSourceSubtitle;

  @NonNull
  public final TextView mediaVideoEmpty;

  @NonNull
  public final RecyclerView mediaVideoList;

  @NonNull
  public final TextView mediaVideoSubtitle;

  /**
   * Private, so bind is the only way to build an instance; it stores each argument as given, and
   * bind calls it only after every lookup returned a view.
   */
  private ActivityMediaSearchBinding(@NonNull CoordinatorLayout rootView,
      @NonNull View mediaDivider, @NonNull ImageView mediaHistoryButton,
      @NonNull ImageView mediaManageSources, @NonNull AppBarLayout mediaSearchAppBar,
      @NonNull ImageView mediaSearchBack, @NonNull ImageView mediaSearchButton,
      @NonNull ConstraintLayout mediaSearchContent, @NonNull LinearLayout mediaSearchHeader,
      @NonNull EditText mediaSearchInput, @NonNull ProgressBar mediaSearchLoading,
      @NonNull TextView mediaSearchSummary, @NonNull MaterialToolbar mediaSearchToolbar,
      @NonNull TextView mediaSourceEmpty, @NonNull RecyclerView mediaSourceList,
      @NonNull TextView mediaSourceSubtitle, @NonNull TextView mediaVideoEmpty,
      @NonNull RecyclerView mediaVideoList, @NonNull TextView mediaVideoSubtitle) {
    this.rootView = rootView;
    this.mediaDivider = mediaDivider;
    this.mediaHistoryButton = mediaHistoryButton;
    this.mediaManageSources = mediaManageSources;
    this.mediaSearchAppBar = mediaSearchAppBar;
    this.mediaSearchBack = mediaSearchBack;
    this.mediaSearchButton = mediaSearchButton;
    this.mediaSearchContent = mediaSearchContent;
    this.mediaSearchHeader = mediaSearchHeader;
    this.mediaSearchInput = mediaSearchInput;
    this.mediaSearchLoading = mediaSearchLoading;
    this.mediaSearchSummary = mediaSearchSummary;
    this.mediaSearchToolbar = mediaSearchToolbar;
    this.mediaSourceEmpty = mediaSourceEmpty;
    this.mediaSourceList = mediaSourceList;
    this.mediaSourceSubtitle = mediaSourceSubtitle;
    this.mediaVideoEmpty = mediaVideoEmpty;
    this.mediaVideoList = mediaVideoList;
    this.mediaVideoSubtitle = mediaVideoSubtitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the exact view passed to bind, which is the inflated layout's top view when the
    // binding came from inflate.
    return rootView;
  }

  @NonNull
  public static ActivityMediaSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the root's own
    // layout attributes from the XML are not turned into params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMediaSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so a non-null parent only supplies layout params here and the
    // attach step is left to addView below.
    View root = inflater.inflate(R.layout.activity_media_search, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the optional addView, so the root is already in parent when its children
    // are checked.
    return bind(root);
  }

  @NonNull
  public static ActivityMediaSearchBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id for the error message.
    int id;
    // The label shares its name with the String declared after the block; Java keeps labels and
    // variables in separate namespaces, so both are allowed.
    missingId: {
      // id is set before each lookup so that, after any break, it names the view that was just
      // searched for.
      id = R.id.mediaDivider;
      // findChildViewById searches the children of rootView and not rootView itself, so the root's
      // own id can never match here.
      View mediaDivider = ViewBindings.findChildViewById(rootView, id);
      if (mediaDivider == null) {
        break missingId;
      }

      id = R.id.mediaHistoryButton;
      ImageView mediaHistoryButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaHistoryButton == null) {
        break missingId;
      }

      id = R.id.mediaManageSources;
      ImageView mediaManageSources = ViewBindings.findChildViewById(rootView, id);
      if (mediaManageSources == null) {
        break missingId;
      }

      id = R.id.mediaSearchAppBar;
      AppBarLayout mediaSearchAppBar = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearchAppBar == null) {
        break missingId;
      }

      id = R.id.mediaSearchBack;
      ImageView mediaSearchBack = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearchBack == null) {
        break missingId;
      }

      id = R.id.mediaSearchButton;
      ImageView mediaSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearchButton == null) {
        break missingId;
      }

      id = R.id.mediaSearchContent;
      ConstraintLayout mediaSearchContent = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearchContent == null) {
        break missingId;
      }

      id = R.id.mediaSearchHeader;
      LinearLayout mediaSearchHeader = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearchHeader == null) {
        break missingId;
      }

      id = R.id.mediaSearchInput;
      EditText mediaSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearchInput == null) {
        break missingId;
      }

      id = R.id.mediaSearchLoading;
      ProgressBar mediaSearchLoading = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearchLoading == null) {
        break missingId;
      }

      id = R.id.mediaSearchSummary;
      TextView mediaSearchSummary = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearchSummary == null) {
        break missingId;
      }

      id = R.id.mediaSearchToolbar;
      MaterialToolbar mediaSearchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearchToolbar == null) {
        break missingId;
      }

      id = R.id.mediaSourceEmpty;
      TextView mediaSourceEmpty = ViewBindings.findChildViewById(rootView, id);
      if (mediaSourceEmpty == null) {
        break missingId;
      }

      id = R.id.mediaSourceList;
      RecyclerView mediaSourceList = ViewBindings.findChildViewById(rootView, id);
      if (mediaSourceList == null) {
        break missingId;
      }

      id = R.id.mediaSourceSubtitle;
      TextView mediaSourceSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (mediaSourceSubtitle == null) {
        break missingId;
      }

      id = R.id.mediaVideoEmpty;
      TextView mediaVideoEmpty = ViewBindings.findChildViewById(rootView, id);
      if (mediaVideoEmpty == null) {
        break missingId;
      }

      id = R.id.mediaVideoList;
      RecyclerView mediaVideoList = ViewBindings.findChildViewById(rootView, id);
      if (mediaVideoList == null) {
        break missingId;
      }

      id = R.id.mediaVideoSubtitle;
      TextView mediaVideoSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (mediaVideoSubtitle == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups succeed; the cast throws ClassCastException if the
      // layout's root is not a CoordinatorLayout.
      return new ActivityMediaSearchBinding((CoordinatorLayout) rootView, mediaDivider,
          mediaHistoryButton, mediaManageSources, mediaSearchAppBar, mediaSearchBack,
          mediaSearchButton, mediaSearchContent, mediaSearchHeader, mediaSearchInput,
          mediaSearchLoading, mediaSearchSummary, mediaSearchToolbar, mediaSourceEmpty,
          mediaSourceList, mediaSourceSubtitle, mediaVideoEmpty, mediaVideoList,
          mediaVideoSubtitle);
    }
    // getResourceName turns the numeric id into its full package:type/name form for the message;
    // it throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning, so no caller ever receives a binding with a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
