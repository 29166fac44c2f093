/*
 * Binds the activity_video_player layout: a media3 PlayerView, a warning row with text and close
 * views, a loading ProgressBar and a status TextView under a root ConstraintLayout. inflate
 * creates the view tree and passes the root to bind. bind checks six child IDs in order and throws
 * a NullPointerException naming the first one it cannot find. The root is also exposed as
 * videoFullscreenRoot, so that field and getRoot return the same object.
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
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class ActivityVideoPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PlayerView fullscreenPlayerView;

  @NonNull
  public final LinearLayout videoAdWarning;

  @NonNull
  public final TextView videoAdWarningClose;

  @NonNull
  public final TextView videoAdWarningText;

  @NonNull
  public final ConstraintLayout videoFullscreenRoot;

  @NonNull
  public final ProgressBar videoLoading;

  @NonNull
  public final TextView videoStatus;

  /**
   * Private, so the only way to get an instance is through bind; rootView and videoFullscreenRoot
   * arrive as the same reference.
   */
  private ActivityVideoPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull PlayerView fullscreenPlayerView, @NonNull LinearLayout videoAdWarning,
      @NonNull TextView videoAdWarningClose, @NonNull TextView videoAdWarningText,
      @NonNull ConstraintLayout videoFullscreenRoot, @NonNull ProgressBar videoLoading,
      @NonNull TextView videoStatus) {
    this.rootView = rootView;
    this.fullscreenPlayerView = fullscreenPlayerView;
    this.videoAdWarning = videoAdWarning;
    this.videoAdWarningClose = videoAdWarningClose;
    this.videoAdWarningText = videoAdWarningText;
    this.videoFullscreenRoot = videoFullscreenRoot;
    this.videoLoading = videoLoading;
    this.videoStatus = videoStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation does not attach. When attachToParent is true, addView on parent does it, so parent
    // must be non-null in that case.
    View root = inflater.inflate(R.layout.activity_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoPlayerBinding bind(@NonNull View rootView) {
    // Assigned before every lookup, so a break leaves it naming the view that was not found.
    int id;
    missingId: {
      // IDs in this layout use underscores, so each lookup constant differs in spelling from its
      // camelCase field name.
      id = R.id.fullscreen_player_view;
      PlayerView fullscreenPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenPlayerView == null) {
        break missingId;
      }

      id = R.id.video_ad_warning;
      LinearLayout videoAdWarning = ViewBindings.findChildViewById(rootView, id);
      if (videoAdWarning == null) {
        break missingId;
      }

      id = R.id.video_ad_warning_close;
      TextView videoAdWarningClose = ViewBindings.findChildViewById(rootView, id);
      if (videoAdWarningClose == null) {
        break missingId;
      }

      id = R.id.video_ad_warning_text;
      TextView videoAdWarningText = ViewBindings.findChildViewById(rootView, id);
      if (videoAdWarningText == null) {
        break missingId;
      }

      // Taken from the root between two lookups without touching id, so a later failure of
      // video_loading or video_status is still reported under the right name.
      ConstraintLayout videoFullscreenRoot = (ConstraintLayout) rootView;

      id = R.id.video_loading;
      ProgressBar videoLoading = ViewBindings.findChildViewById(rootView, id);
      if (videoLoading == null) {
        break missingId;
      }

      id = R.id.video_status;
      TextView videoStatus = ViewBindings.findChildViewById(rootView, id);
      if (videoStatus == null) {
        break missingId;
      }

      return new ActivityVideoPlayerBinding((ConstraintLayout) rootView, fullscreenPlayerView,
          videoAdWarning, videoAdWarningClose, videoAdWarningText, videoFullscreenRoot, videoLoading,
          videoStatus);
    }
    // For example, with video_ad_warning_text absent, the first three lookups succeed and the
    // message carries the full resource name of video_ad_warning_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
