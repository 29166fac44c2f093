/*
 * Binds the activity_wallpaper_creator layout. It covers an app bar and toolbar, a content frame,
 * an editor scroll and container, a preview card and image, an entry list and title, an
 * empty-state group and message, a progress bar, and import and save buttons. inflate creates the
 * tree and passes the root to bind, which looks up all fourteen child IDs in alphabetical order
 * and constructs the instance only when each is found. The first null lookup ends the sequence
 * with a NullPointerException naming that ID, so each call reports at most one missing view.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class ActivityWallpaperCreatorBinding implements ViewBinding {
  /**
   * Private and handed out only by getRoot; it is the view passed to bind, not a looked-up child.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final LinearLayout editorContainer;

  @NonNull
  public final NestedScrollView editorScroll;

  @NonNull
  public final TextView emptyMessage;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView entriesTitle;

  @NonNull
  public final RecyclerView entryList;

  @NonNull
  public final MaterialButton importButton;

  /**
   * MaterialCardView and the two MaterialButton fields come from the Material Components library,
   * unlike the framework widgets beside them.
   */
  @NonNull
  public final MaterialCardView previewCard;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialButton saveImageButton;

  @NonNull
  public final MaterialToolbar topAppBar;

  /**
   * Private, so instances come only from bind, after all fourteen lookups have returned non-null
   * views.
   */
  private ActivityWallpaperCreatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull FrameLayout contentContainer,
      @NonNull LinearLayout editorContainer, @NonNull NestedScrollView editorScroll,
      @NonNull TextView emptyMessage, @NonNull LinearLayout emptyState,
      @NonNull TextView entriesTitle, @NonNull RecyclerView entryList,
      @NonNull MaterialButton importButton, @NonNull MaterialCardView previewCard,
      @NonNull ImageView previewImage, @NonNull ProgressBar progress,
      @NonNull MaterialButton saveImageButton, @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.contentContainer = contentContainer;
    this.editorContainer = editorContainer;
    this.editorScroll = editorScroll;
    this.emptyMessage = emptyMessage;
    this.emptyState = emptyState;
    this.entriesTitle = entriesTitle;
    this.entryList = entryList;
    this.importButton = importButton;
    this.previewCard = previewCard;
    this.previewImage = previewImage;
    this.progress = progress;
    this.saveImageButton = saveImageButton;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWallpaperCreatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWallpaperCreatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; the addView below attaches instead, and a
    // true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_wallpaper_creator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWallpaperCreatorBinding bind(@NonNull View rootView) {
    // Carries the ID of the current lookup out of the labeled block when a lookup returns null.
    int id;
    missingId: {
      id = R.id.appBar;
      // findChildViewById returns null, rather than throwing, when no view under rootView has the
      // ID.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.editorContainer;
      LinearLayout editorContainer = ViewBindings.findChildViewById(rootView, id);
      if (editorContainer == null) {
        break missingId;
      }

      id = R.id.editorScroll;
      NestedScrollView editorScroll = ViewBindings.findChildViewById(rootView, id);
      if (editorScroll == null) {
        break missingId;
      }

      id = R.id.emptyMessage;
      TextView emptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyMessage == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.entriesTitle;
      TextView entriesTitle = ViewBindings.findChildViewById(rootView, id);
      if (entriesTitle == null) {
        break missingId;
      }

      id = R.id.entryList;
      RecyclerView entryList = ViewBindings.findChildViewById(rootView, id);
      if (entryList == null) {
        break missingId;
      }

      id = R.id.importButton;
      MaterialButton importButton = ViewBindings.findChildViewById(rootView, id);
      if (importButton == null) {
        break missingId;
      }

      id = R.id.previewCard;
      MaterialCardView previewCard = ViewBindings.findChildViewById(rootView, id);
      if (previewCard == null) {
        break missingId;
      }

      id = R.id.previewImage;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.saveImageButton;
      MaterialButton saveImageButton = ViewBindings.findChildViewById(rootView, id);
      if (saveImageButton == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // Reached only when every lookup found its view; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new ActivityWallpaperCreatorBinding((ConstraintLayout) rootView, appBar,
          contentContainer, editorContainer, editorScroll, emptyMessage, emptyState, entriesTitle,
          entryList, importButton, previewCard, previewImage, progress, saveImageButton, topAppBar);
    }
    // For example, if emptyState is absent, the five lookups before it succeed and id stays at
    // R.id.emptyState. The exception message then ends with that ID's resource name, of the form
    // package:id/emptyState.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
