/*
 * Binds the media detail player controller layout, whose FrameLayout root is also exposed as
 * exoController. bind collects five views under ids from the media3 UI library (duration, pause,
 * play, position, time bar) and seven under the app's own ids (back, bottom bar, cast, fullscreen,
 * share, title, top bar), checking them one by one in a fixed order. Both inflate overloads end in
 * bind, so a built instance holds all thirteen fields non-null.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class ExoMediaDetailControllerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView: the root FrameLayout is published under this name too, not found as a
   * child.
   */
  @NonNull
  public final FrameLayout exoController;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoPause;

  @NonNull
  public final ImageButton exoPlay;

  @NonNull
  public final TextView exoPosition;

  /**
   * The view with the media3 exo_progress id must actually be a DefaultTimeBar, or the assignment
   * from findChildViewById in bind throws ClassCastException.
   */
  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageButton mediaDetailControllerBack;

  @NonNull
  public final LinearLayout mediaDetailControllerBottom;

  @NonNull
  public final ImageButton mediaDetailControllerCast;

  @NonNull
  public final ImageButton mediaDetailControllerFullscreen;

  @NonNull
  public final ImageButton mediaDetailControllerShare;

  @NonNull
  public final TextView mediaDetailControllerTitle;

  @NonNull
  public final LinearLayout mediaDetailControllerTop;

  private ExoMediaDetailControllerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout exoController, @NonNull TextView exoDuration,
      @NonNull ImageButton exoPause, @NonNull ImageButton exoPlay, @NonNull TextView exoPosition,
      @NonNull DefaultTimeBar exoProgress, @NonNull ImageButton mediaDetailControllerBack,
      @NonNull LinearLayout mediaDetailControllerBottom,
      @NonNull ImageButton mediaDetailControllerCast,
      @NonNull ImageButton mediaDetailControllerFullscreen,
      @NonNull ImageButton mediaDetailControllerShare,
      @NonNull TextView mediaDetailControllerTitle,
      @NonNull LinearLayout mediaDetailControllerTop) {
    this.rootView = rootView;
    this.exoController = exoController;
    this.exoDuration = exoDuration;
    this.exoPause = exoPause;
    this.exoPlay = exoPlay;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.mediaDetailControllerBack = mediaDetailControllerBack;
    this.mediaDetailControllerBottom = mediaDetailControllerBottom;
    this.mediaDetailControllerCast = mediaDetailControllerCast;
    this.mediaDetailControllerFullscreen = mediaDetailControllerFullscreen;
    this.mediaDetailControllerShare = mediaDetailControllerShare;
    this.mediaDetailControllerTitle = mediaDetailControllerTitle;
    this.mediaDetailControllerTop = mediaDetailControllerTop;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExoMediaDetailControllerBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the controller with no parent, so no container layout params are applied and the root
    // is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExoMediaDetailControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching, so that root is the layout's own FrameLayout and not
    // parent, which LayoutInflater would return with attachToRoot true. attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.exo_media_detail_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExoMediaDetailControllerBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out with its id to report it.
    int id;
    missingId: {
      // Taken straight from the root with no lookup, because findChildViewById searches only below
      // rootView. A root that is not a FrameLayout throws ClassCastException here, before any id
      // is checked.
      FrameLayout exoController = (FrameLayout) rootView;

      // The first five ids come from the media3 UI library's R class, not the app's, so the layout
      // must use those exact library ids for these views.
      id = androidx.media3.ui.R.id.exo_duration;
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_pause;
      ImageButton exoPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPause == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_play;
      ImageButton exoPlay = ViewBindings.findChildViewById(rootView, id);
      if (exoPlay == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      // From here on every id is the app's own.
      id = R.id.media_detail_controller_back;
      ImageButton mediaDetailControllerBack = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailControllerBack == null) {
        break missingId;
      }

      id = R.id.media_detail_controller_bottom;
      LinearLayout mediaDetailControllerBottom = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailControllerBottom == null) {
        break missingId;
      }

      id = R.id.media_detail_controller_cast;
      ImageButton mediaDetailControllerCast = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailControllerCast == null) {
        break missingId;
      }

      id = R.id.media_detail_controller_fullscreen;
      ImageButton mediaDetailControllerFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailControllerFullscreen == null) {
        break missingId;
      }

      id = R.id.media_detail_controller_share;
      ImageButton mediaDetailControllerShare = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailControllerShare == null) {
        break missingId;
      }

      id = R.id.media_detail_controller_title;
      TextView mediaDetailControllerTitle = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailControllerTitle == null) {
        break missingId;
      }

      id = R.id.media_detail_controller_top;
      LinearLayout mediaDetailControllerTop = ViewBindings.findChildViewById(rootView, id);
      if (mediaDetailControllerTop == null) {
        break missingId;
      }

      // The root reaches the constructor twice: once as rootView and once through exoController,
      // so both fields hold the same view.
      return new ExoMediaDetailControllerBinding((FrameLayout) rootView, exoController, exoDuration,
          exoPause, exoPlay, exoPosition, exoProgress, mediaDetailControllerBack,
          mediaDetailControllerBottom, mediaDetailControllerCast, mediaDetailControllerFullscreen,
          mediaDetailControllerShare, mediaDetailControllerTitle, mediaDetailControllerTop);
    }
    // id holds the lookup that failed first. For example, a layout missing the share button stops
    // at media_detail_controller_share and reports only that name, even if the title and top bar
    // are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
