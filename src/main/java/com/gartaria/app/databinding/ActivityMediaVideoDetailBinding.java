/*
 * Binds the video detail layout to typed fields: text views, two flexbox containers, a progress
 * bar, a scroll view and a media3 PlayerView inside a frame. inflate builds the layout and passes
 * its root to bind, which looks up eighteen child ids in order and returns a binding only when
 * every one is found. One field, mediaDetailRoot, is not looked up; it is the root view itself, so
 * it holds the same object that getRoot returns. If any lookup fails, bind throws and names the
 * missing id.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.gartaria.app.R;

/**
 * Holds nineteen public view fields plus the private root; because mediaDetailRoot and rootView
 * are the same ConstraintLayout, code may use either one to reach the top of the layout.
 */
public final class ActivityMediaVideoDetailBinding implements ViewBinding {
  /**
   * Exposed through getRoot; bind fills it by casting the view it was given to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView mediaDetailActors;

  @NonNull
  public final TextView mediaDetailAdClose;

  @NonNull
  public final TextView mediaDetailAdText;

  @NonNull
  public final LinearLayout mediaDetailAdWarning;

  @NonNull
  public final TextView mediaDetailDirector;

  @NonNull
  public final TextView mediaDetailEpisodeLabel;

  @NonNull
  public final FlexboxLayout mediaDetailEpisodeList;

  @NonNull
  public final TextView mediaDetailInfo;

  @NonNull
  public final TextView mediaDetailLineLabel;

  @NonNull
  public final FlexboxLayout mediaDetailLineList;

  @NonNull
  public final ProgressBar mediaDetailLoading;

  @NonNull
  public final TextView mediaDetailMeta;

  @NonNull
  public final FrameLayout mediaDetailPlayerFrame;

  @NonNull
  public final PlayerView mediaDetailPlayerView;

  @NonNull
  public final ConstraintLayout mediaDetailRoot;

  @NonNull
  public final NestedScrollView mediaDetailScroll;

  @NonNull
  public final TextView mediaDetailSource;

  @NonNull
  public final TextView mediaDetailStatus;

  @NonNull
  public final TextView mediaDetailTitle;

  /**
   * Private, so bind is the only way to build an instance; it stores each argument unchanged,
   * including a root that is passed in twice, as rootView and as mediaDetailRoot.
   */
  private ActivityMediaVideoDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView mediaDetailActors, @NonNull TextView mediaDetailAdClose,
      @NonNull TextView mediaDetailAdText, @NonNull LinearLayout mediaDetailAdWarning,
      @NonNull TextView mediaDetailDirector, @NonNull TextView mediaDetailEpisodeLabel,
      @NonNull FlexboxLayout mediaDetailEpisodeList, @NonNull TextView mediaDetailInfo,
      @NonNull TextView mediaDetailLineLabel, @NonNull FlexboxLayout mediaDetailLineList,
      @NonNull ProgressBar mediaDetailLoading, @NonNull TextView mediaDetailMeta,
      @NonNull FrameLayout mediaDetailPlayerFrame, @NonNull PlayerView mediaDetailPlayerView,
      @NonNull ConstraintLayout mediaDetailRoot, @NonNull NestedScrollView mediaDetailScroll,
      @NonNull TextView mediaDetailSource, @NonNull TextView mediaDetailStatus,
      @NonNull TextView mediaDetailTitle) {
    this.rootView = rootView;
    this.mediaDetailActors = mediaDetailActors;
    this.mediaDetailAdClose = mediaDetailAdClose;
    this.mediaDetailAdText = mediaDetailAdText;
    this.mediaDetailAdWarning = mediaDetailAdWarning;
    this.mediaDetailDirector = mediaDetailDirector;
    this.mediaDetailEpisodeLabel = mediaDetailEpisodeLabel;
    this.mediaDetailEpisodeList = mediaDetailEpisodeList;
    this.mediaDetailInfo = mediaDetailInfo;
    this.mediaDetailLineLabel = mediaDetailLineLabel;
    this.mediaDetailLineList = mediaDetailLineList;
    this.mediaDetailLoading = mediaDetailLoading;
    this.mediaDetailMeta = mediaDetailMeta;
    this.mediaDetailPlayerFrame = mediaDetailPlayerFrame;
    this.mediaDetailPlayerView = mediaDetailPlayerView;
    this.mediaDetailRoot = mediaDetailRoot;
    this.mediaDetailScroll = mediaDetailScroll;
    this.mediaDetailSource = mediaDetailSource;
    this.mediaDetailStatus = mediaDetailStatus;
    this.mediaDetailTitle = mediaDetailTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view passed to bind; this is the same object held in mediaDetailRoot.
    return rootView;
  }

  @NonNull
  public static ActivityMediaVideoDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's XML layout attributes are not turned into layout
    // params, because there is no parent to build them from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMediaVideoDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; a non-null parent then only shapes the layout params, and
    // attaching is left to addView.
    View root = inflater.inflate(R.layout.activity_media_video_detail, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMediaVideoDetailBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id for the error message.
    int id;
    // The label and the String declared after the block share a name but live in separate Java
    // namespaces.
    missingId: {
      // id is set before each lookup so that it names the view that failed whenever the code
      // breaks out of the block.
      id = R.id.media_detail_actors;
      // findChildViewById looks only among the children of rootView, never at rootView itself.
      TextView mediaDetailActors = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailActors == null) {
        break missingId;
      }

      id = R.id.media_detail_ad_close;
      TextView mediaDetailAdClose = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailAdClose == null) {
        break missingId;
      }

      id = R.id.media_detail_ad_text;
      TextView mediaDetailAdText = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailAdText == null) {
        break missingId;
      }

      id = R.id.media_detail_ad_warning;
      LinearLayout mediaDetailAdWarning = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailAdWarning == null) {
        break missingId;
      }

      id = R.id.media_detail_director;
      TextView mediaDetailDirector = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailDirector == null) {
        break missingId;
      }

      id = R.id.media_detail_episode_label;
      TextView mediaDetailEpisodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailEpisodeLabel == null) {
        break missingId;
      }

      id = R.id.media_detail_episode_list;
      FlexboxLayout mediaDetailEpisodeList = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailEpisodeList == null) {
        break missingId;
      }

      id = R.id.media_detail_info;
      TextView mediaDetailInfo = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailInfo == null) {
        break missingId;
      }

      id = R.id.media_detail_line_label;
      TextView mediaDetailLineLabel = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailLineLabel == null) {
        break missingId;
      }

      id = R.id.media_detail_line_list;
      FlexboxLayout mediaDetailLineList = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailLineList == null) {
        break missingId;
      }

      id = R.id.media_detail_loading;
      ProgressBar mediaDetailLoading = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailLoading == null) {
        break missingId;
      }

      id = R.id.media_detail_meta;
      TextView mediaDetailMeta = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailMeta == null) {
        break missingId;
      }

      id = R.id.media_detail_player_frame;
      FrameLayout mediaDetailPlayerFrame = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailPlayerFrame == null) {
        break missingId;
      }

      id = R.id.media_detail_player_view;
      PlayerView mediaDetailPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailPlayerView == null) {
        break missingId;
      }

      // The root is taken directly rather than looked up, because findChildViewById skips the
      // root. This cast runs before the remaining lookups, so a root that is not a
      // ConstraintLayout throws ClassCastException here, even if a later child is also missing.
      ConstraintLayout mediaDetailRoot = (ConstraintLayout) rootView;

      id = R.id.media_detail_scroll;
      NestedScrollView mediaDetailScroll = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailScroll == null) {
        break missingId;
      }

      id = R.id.media_detail_source;
      TextView mediaDetailSource = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailSource == null) {
        break missingId;
      }

      id = R.id.media_detail_status;
      TextView mediaDetailStatus = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailStatus == null) {
        break missingId;
      }

      id = R.id.media_detail_title;
      TextView mediaDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailTitle == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups succeed; rootView is cast again here and passed
      // alongside mediaDetailRoot, which is the same object.
      return new ActivityMediaVideoDetailBinding((ConstraintLayout) rootView, mediaDetailActors,
          mediaDetailAdClose, mediaDetailAdText, mediaDetailAdWarning, mediaDetailDirector,
          mediaDetailEpisodeLabel, mediaDetailEpisodeList, mediaDetailInfo, mediaDetailLineLabel,
          mediaDetailLineList, mediaDetailLoading, mediaDetailMeta, mediaDetailPlayerFrame,
          mediaDetailPlayerView, mediaDetailRoot, mediaDetailScroll, mediaDetailSource,
          mediaDetailStatus, mediaDetailTitle);
    }
    // Turns the id of the failed lookup into its full package:type/name form; an id these
    // resources do not know makes this call throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown in place of a return, so no caller receives a binding with a missing field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
