/*
 * Gives typed, non-null access to the views of the activity_music_player layout. inflate builds
 * the view tree and passes its root to bind. bind looks up each of the 29 required child views by
 * resource ID and stops at the first one that is absent. Only when every lookup succeeds does the
 * private constructor store the views in final fields, with the root kept privately and returned
 * by getRoot. The fields are final, so each binding keeps pointing at the views of one inflated
 * tree; a tree inflated again needs a new binding.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.slider.Slider;
import com.gartaria.app.R;

/**
 * Implements ViewBinding so code that only knows that interface can still reach the root through
 * getRoot. Instances come only from bind, because the constructor is private.
 */
public final class ActivityMusicPlayerBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout because bind casts the view it receives to that class before
   * constructing the binding.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView playerArtist;

  @NonNull
  public final MaterialButton playerBackButton;

  @NonNull
  public final MaterialDivider playerCenterDivider;

  @NonNull
  public final LinearLayout playerContent;

  @NonNull
  public final LinearLayout playerControls;

  @NonNull
  public final ImageView playerCover;

  @NonNull
  public final TextView playerCurrentTime;

  @NonNull
  public final ImageButton playerDownload;

  @NonNull
  public final TextView playerDuration;

  @NonNull
  public final LinearLayout playerHeaderRow;

  @NonNull
  public final TextView playerHeaderTitle;

  @NonNull
  public final CardView playerLyricCard;

  @NonNull
  public final ImageButton playerLyricClose;

  @NonNull
  public final TextView playerLyricContent;

  @NonNull
  public final RecyclerView playerLyricList;

  @NonNull
  public final FrameLayout playerLyricOverlay;

  @NonNull
  public final TextView playerLyricPreview;

  @NonNull
  public final ScrollView playerLyricScroll;

  @NonNull
  public final TextView playerLyricTitle;

  @NonNull
  public final ImageButton playerModeButton;

  @NonNull
  public final ImageButton playerMoreButton;

  @NonNull
  public final ImageButton playerNext;

  @NonNull
  public final ImageButton playerPlayPause;

  @NonNull
  public final ImageButton playerPrev;

  /**
   * A Material Slider, and bind assigns it through a generic lookup. If the layout puts another
   * widget class under this ID, bind fails with ClassCastException, not with the missing-ID
   * exception.
   */
  @NonNull
  public final Slider playerProgress;

  @NonNull
  public final LinearLayout playerProgressMeta;

  @NonNull
  public final TextView playerQuality;

  @NonNull
  public final NestedScrollView playerScroll;

  @NonNull
  public final TextView playerTitle;

  private ActivityMusicPlayerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView playerArtist, @NonNull MaterialButton playerBackButton,
      @NonNull MaterialDivider playerCenterDivider, @NonNull LinearLayout playerContent,
      @NonNull LinearLayout playerControls, @NonNull ImageView playerCover,
      @NonNull TextView playerCurrentTime, @NonNull ImageButton playerDownload,
      @NonNull TextView playerDuration, @NonNull LinearLayout playerHeaderRow,
      @NonNull TextView playerHeaderTitle, @NonNull CardView playerLyricCard,
      @NonNull ImageButton playerLyricClose, @NonNull TextView playerLyricContent,
      @NonNull RecyclerView playerLyricList, @NonNull FrameLayout playerLyricOverlay,
      @NonNull TextView playerLyricPreview, @NonNull ScrollView playerLyricScroll,
      @NonNull TextView playerLyricTitle, @NonNull ImageButton playerModeButton,
      @NonNull ImageButton playerMoreButton, @NonNull ImageButton playerNext,
      @NonNull ImageButton playerPlayPause, @NonNull ImageButton playerPrev,
      @NonNull Slider playerProgress, @NonNull LinearLayout playerProgressMeta,
      @NonNull TextView playerQuality, @NonNull NestedScrollView playerScroll,
      @NonNull TextView playerTitle) {
    // Plain stores with no lookups or listeners. The parameter order must match the call in bind:
    // there are nine TextViews and seven ImageButtons among the parameters, so a swapped pair of
    // the same type would compile but wire a field to the wrong view.
    this.rootView = rootView;
    this.playerArtist = playerArtist;
    this.playerBackButton = playerBackButton;
    this.playerCenterDivider = playerCenterDivider;
    this.playerContent = playerContent;
    this.playerControls = playerControls;
    this.playerCover = playerCover;
    this.playerCurrentTime = playerCurrentTime;
    this.playerDownload = playerDownload;
    this.playerDuration = playerDuration;
    this.playerHeaderRow = playerHeaderRow;
    this.playerHeaderTitle = playerHeaderTitle;
    this.playerLyricCard = playerLyricCard;
    this.playerLyricClose = playerLyricClose;
    this.playerLyricContent = playerLyricContent;
    this.playerLyricList = playerLyricList;
    this.playerLyricOverlay = playerLyricOverlay;
    this.playerLyricPreview = playerLyricPreview;
    this.playerLyricScroll = playerLyricScroll;
    this.playerLyricTitle = playerLyricTitle;
    this.playerModeButton = playerModeButton;
    this.playerMoreButton = playerMoreButton;
    this.playerNext = playerNext;
    this.playerPlayPause = playerPlayPause;
    this.playerPrev = playerPrev;
    this.playerProgress = playerProgress;
    this.playerProgressMeta = playerProgressMeta;
    this.playerQuality = playerQuality;
    this.playerScroll = playerScroll;
    this.playerTitle = playerTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same object bind received, narrowed to CoordinatorLayout; it is the top of the
    // tree that the caller attaches or displays.
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. With a null parent, LayoutInflater has nothing to
   * build LayoutParams from, so the root's own layout attributes are not applied until the caller
   * adds the view somewhere.
   */
  @NonNull
  public static ActivityMusicPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMusicPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attachToParent is true. Passing true would make the inflater
    // return the parent rather than the layout root, which bind needs. The parent is still used to
    // build the root's LayoutParams, and attaching is done next with addView.
    View root = inflater.inflate(R.layout.activity_music_player, parent, false);
    // attachToParent set to true requires a non-null parent, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view has been added. If a lookup fails, the parent already holds the new
    // view when the exception is thrown.
    return bind(root);
  }

  /**
   * Returns either a complete binding or throws; it never produces a partly filled one. It accepts
   * any view whose subtree carries this layout's IDs with matching widget classes, not only one
   * created by inflate here.
   */
  @NonNull
  public static ActivityMusicPlayerBinding bind(@NonNull View rootView) {
    // Assigned before every lookup, so when a lookup fails and control leaves the block, id still
    // holds the ID that was not found.
    int id;
    // Labeled block: each break jumps past the return to the throw at the end of the method.
    // Control can only fall out of the block by a break, because the block ends in a return.
    missingId: {
      id = R.id.playerArtist;
      // findChildViewById returns null when no matching view exists. Its result is cast to the
      // declared type through generic inference, so a view of another class under this ID throws
      // ClassCastException here.
      TextView playerArtist = ViewBindings.findChildViewById(rootView, id);
      if (playerArtist == null) {
        break missingId;
      }

      id = R.id.playerBackButton;
      MaterialButton playerBackButton = ViewBindings.findChildViewById(rootView, id);
      if (playerBackButton == null) {
        break missingId;
      }

      id = R.id.playerCenterDivider;
      MaterialDivider playerCenterDivider = ViewBindings.findChildViewById(rootView, id);
      if (playerCenterDivider == null) {
        break missingId;
      }

      id = R.id.playerContent;
      LinearLayout playerContent = ViewBindings.findChildViewById(rootView, id);
      if (playerContent == null) {
        break missingId;
      }

      id = R.id.playerControls;
      LinearLayout playerControls = ViewBindings.findChildViewById(rootView, id);
      if (playerControls == null) {
        break missingId;
      }

      id = R.id.playerCover;
      ImageView playerCover = ViewBindings.findChildViewById(rootView, id);
      if (playerCover == null) {
        break missingId;
      }

      id = R.id.playerCurrentTime;
      TextView playerCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (playerCurrentTime == null) {
        break missingId;
      }

      id = R.id.playerDownload;
      ImageButton playerDownload = ViewBindings.findChildViewById(rootView, id);
      if (playerDownload == null) {
        break missingId;
      }

      id = R.id.playerDuration;
      TextView playerDuration = ViewBindings.findChildViewById(rootView, id);
      if (playerDuration == null) {
        break missingId;
      }

      id = R.id.playerHeaderRow;
      LinearLayout playerHeaderRow = ViewBindings.findChildViewById(rootView, id);
      if (playerHeaderRow == null) {
        break missingId;
      }

      id = R.id.playerHeaderTitle;
      TextView playerHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (playerHeaderTitle == null) {
        break missingId;
      }

      id = R.id.playerLyricCard;
      CardView playerLyricCard = ViewBindings.findChildViewById(rootView, id);
      if (playerLyricCard == null) {
        break missingId;
      }

      id = R.id.playerLyricClose;
      ImageButton playerLyricClose = ViewBindings.findChildViewById(rootView, id);
      if (playerLyricClose == null) {
        break missingId;
      }

      id = R.id.playerLyricContent;
      TextView playerLyricContent = ViewBindings.findChildViewById(rootView, id);
      if (playerLyricContent == null) {
        break missingId;
      }

      id = R.id.playerLyricList;
      RecyclerView playerLyricList = ViewBindings.findChildViewById(rootView, id);
      if (playerLyricList == null) {
        break missingId;
      }

      id = R.id.playerLyricOverlay;
      FrameLayout playerLyricOverlay = ViewBindings.findChildViewById(rootView, id);
      if (playerLyricOverlay == null) {
        break missingId;
      }

      id = R.id.playerLyricPreview;
      // Lookups are not limited to direct children. A view nested inside a container in the layout
      // is found as well, since the search goes down through the subtree below rootView.
      TextView playerLyricPreview = ViewBindings.findChildViewById(rootView, id);
      if (playerLyricPreview == null) {
        break missingId;
      }

      id = R.id.playerLyricScroll;
      ScrollView playerLyricScroll = ViewBindings.findChildViewById(rootView, id);
      if (playerLyricScroll == null) {
        break missingId;
      }

      id = R.id.playerLyricTitle;
      TextView playerLyricTitle = ViewBindings.findChildViewById(rootView, id);
      if (playerLyricTitle == null) {
        break missingId;
      }

      id = R.id.playerModeButton;
      ImageButton playerModeButton = ViewBindings.findChildViewById(rootView, id);
      if (playerModeButton == null) {
        break missingId;
      }

      id = R.id.playerMoreButton;
      ImageButton playerMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (playerMoreButton == null) {
        break missingId;
      }

      id = R.id.playerNext;
      ImageButton playerNext = ViewBindings.findChildViewById(rootView, id);
      if (playerNext == null) {
        break missingId;
      }

      id = R.id.playerPlayPause;
      ImageButton playerPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (playerPlayPause == null) {
        break missingId;
      }

      id = R.id.playerPrev;
      ImageButton playerPrev = ViewBindings.findChildViewById(rootView, id);
      if (playerPrev == null) {
        break missingId;
      }

      id = R.id.playerProgress;
      Slider playerProgress = ViewBindings.findChildViewById(rootView, id);
      if (playerProgress == null) {
        break missingId;
      }

      id = R.id.playerProgressMeta;
      LinearLayout playerProgressMeta = ViewBindings.findChildViewById(rootView, id);
      if (playerProgressMeta == null) {
        break missingId;
      }

      id = R.id.playerQuality;
      TextView playerQuality = ViewBindings.findChildViewById(rootView, id);
      if (playerQuality == null) {
        break missingId;
      }

      id = R.id.playerScroll;
      NestedScrollView playerScroll = ViewBindings.findChildViewById(rootView, id);
      if (playerScroll == null) {
        break missingId;
      }

      // Checked last. If both playerArtist and playerTitle were absent, the first break would
      // happen at playerArtist, so the exception would name playerArtist and this lookup would
      // never run.
      id = R.id.playerTitle;
      TextView playerTitle = ViewBindings.findChildViewById(rootView, id);
      if (playerTitle == null) {
        break missingId;
      }

      // Reached only when all 29 lookups returned non-null. The cast of rootView is not guarded
      // the way the child lookups are: if the layout's root is not a CoordinatorLayout, it throws
      // ClassCastException.
      return new ActivityMusicPlayerBinding((CoordinatorLayout) rootView, playerArtist,
          playerBackButton, playerCenterDivider, playerContent, playerControls, playerCover,
          playerCurrentTime, playerDownload, playerDuration, playerHeaderRow, playerHeaderTitle,
          playerLyricCard, playerLyricClose, playerLyricContent, playerLyricList, playerLyricOverlay,
          playerLyricPreview, playerLyricScroll, playerLyricTitle, playerModeButton, playerMoreButton,
          playerNext, playerPlayPause, playerPrev, playerProgress, playerProgressMeta, playerQuality,
          playerScroll, playerTitle);
    }
    // Runs only after a break. getResourceName turns the integer ID into a readable
    // package:type/entry name, so the message shows which view was absent instead of a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // Signalled as NullPointerException rather than by returning null, so a caller always gets
    // either a full binding or an exception whose message ends with the resolved name of the first
    // missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
