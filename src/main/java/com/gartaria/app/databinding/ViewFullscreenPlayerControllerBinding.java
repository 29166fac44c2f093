/*
 * Binds a layout with a FrameLayout root, which holds a ConstraintLayout, LinearLayouts, buttons,
 * text views, a TextClock and a media3 DefaultTimeBar, to one final field per view. The inflate
 * methods create the view tree and hand it to bind. bind walks a fixed list of ids and either
 * returns a fully populated instance or throws an exception naming the first id it could not find.
 * The controller_ views use the app's own ids, the four exo_ views use the media3 UI library's
 * ids, and the root itself also fills exoController.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

/**
 * Every public field is final and set once in the constructor, so a binding never changes which
 * view it points at. A new view tree needs a fresh inflate or bind.
 */
public final class ViewFullscreenPlayerControllerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView controllerAspect;

  @NonNull
  public final ImageButton controllerBack;

  @NonNull
  public final TextView controllerBattery;

  @NonNull
  public final ImageView controllerBatteryIcon;

  @NonNull
  public final LinearLayout controllerBody;

  @NonNull
  public final ImageButton controllerCast;

  @NonNull
  public final ConstraintLayout controllerChrome;

  @NonNull
  public final TextClock controllerClock;

  @NonNull
  public final TextView controllerEpisodes;

  @NonNull
  public final ImageButton controllerExitFullscreen;

  @NonNull
  public final ImageButton controllerLockLeft;

  @NonNull
  public final ImageButton controllerLockRight;

  @NonNull
  public final ImageButton controllerMore;

  @NonNull
  public final View controllerScrim;

  @NonNull
  public final ImageButton controllerShare;

  @NonNull
  public final TextView controllerSpeed;

  @NonNull
  public final LinearLayout controllerStatusBar;

  @NonNull
  public final TextView controllerTitle;

  /**
   * This is not a child view: bind stores the root FrameLayout here, so this field and getRoot
   * return the same object.
   */
  @NonNull
  public final FrameLayout exoController;

  /**
   * This field and the next three are resolved with media3 UI library ids, so bind succeeds only
   * if the layout declares them with those ids.
   */
  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoPlayPause;

  @NonNull
  public final TextView exoPosition;

  @NonNull
  public final DefaultTimeBar exoProgress;

  /**
   * Private so that the only way to get an instance is through bind, which checks that none of
   * these arguments is null.
   */
  private ViewFullscreenPlayerControllerBinding(@NonNull FrameLayout rootView,
      @NonNull TextView controllerAspect, @NonNull ImageButton controllerBack,
      @NonNull TextView controllerBattery, @NonNull ImageView controllerBatteryIcon,
      @NonNull LinearLayout controllerBody, @NonNull ImageButton controllerCast,
      @NonNull ConstraintLayout controllerChrome, @NonNull TextClock controllerClock,
      @NonNull TextView controllerEpisodes, @NonNull ImageButton controllerExitFullscreen,
      @NonNull ImageButton controllerLockLeft, @NonNull ImageButton controllerLockRight,
      @NonNull ImageButton controllerMore, @NonNull View controllerScrim,
      @NonNull ImageButton controllerShare, @NonNull TextView controllerSpeed,
      @NonNull LinearLayout controllerStatusBar, @NonNull TextView controllerTitle,
      @NonNull FrameLayout exoController, @NonNull TextView exoDuration,
      @NonNull ImageButton exoPlayPause, @NonNull TextView exoPosition,
      @NonNull DefaultTimeBar exoProgress) {
    this.rootView = rootView;
    this.controllerAspect = controllerAspect;
    this.controllerBack = controllerBack;
    this.controllerBattery = controllerBattery;
    this.controllerBatteryIcon = controllerBatteryIcon;
    this.controllerBody = controllerBody;
    this.controllerCast = controllerCast;
    this.controllerChrome = controllerChrome;
    this.controllerClock = controllerClock;
    this.controllerEpisodes = controllerEpisodes;
    this.controllerExitFullscreen = controllerExitFullscreen;
    this.controllerLockLeft = controllerLockLeft;
    this.controllerLockRight = controllerLockRight;
    this.controllerMore = controllerMore;
    this.controllerScrim = controllerScrim;
    this.controllerShare = controllerShare;
    this.controllerSpeed = controllerSpeed;
    this.controllerStatusBar = controllerStatusBar;
    this.controllerTitle = controllerTitle;
    this.exoController = exoController;
    this.exoDuration = exoDuration;
    this.exoPlayPause = exoPlayPause;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFullscreenPlayerControllerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root's XML layout params are dropped
    // because there is no container to build them for.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFullscreenPlayerControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the new root rather than the parent, and bind needs that
    // root; a given parent still supplies layout params. Attaching happens on the next step, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.view_fullscreen_player_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFullscreenPlayerControllerBinding bind(@NonNull View rootView) {
    // Holds the id being looked up. It must be assigned before each lookup so that, after a break,
    // it names exactly the view that was not found.
    int id;
    // Lookups run in a fixed order and stop at the first null. If both controller_cast and
    // exo_duration were absent, only controller_cast would be reported. A view that exists under
    // an id but has a different class fails with ClassCastException at its typed assignment
    // instead of reaching the null check.
    missingId: {
      id = R.id.controller_aspect;
      TextView controllerAspect = ViewBindings.findChildViewById(rootView, id);
      if (controllerAspect == null) {
        break missingId;
      }

      id = R.id.controller_back;
      ImageButton controllerBack = ViewBindings.findChildViewById(rootView, id);
      if (controllerBack == null) {
        break missingId;
      }

      id = R.id.controller_battery;
      TextView controllerBattery = ViewBindings.findChildViewById(rootView, id);
      if (controllerBattery == null) {
        break missingId;
      }

      id = R.id.controller_battery_icon;
      ImageView controllerBatteryIcon = ViewBindings.findChildViewById(rootView, id);
      if (controllerBatteryIcon == null) {
        break missingId;
      }

      id = R.id.controller_body;
      LinearLayout controllerBody = ViewBindings.findChildViewById(rootView, id);
      if (controllerBody == null) {
        break missingId;
      }

      id = R.id.controller_cast;
      ImageButton controllerCast = ViewBindings.findChildViewById(rootView, id);
      if (controllerCast == null) {
        break missingId;
      }

      id = R.id.controller_chrome;
      ConstraintLayout controllerChrome = ViewBindings.findChildViewById(rootView, id);
      if (controllerChrome == null) {
        break missingId;
      }

      id = R.id.controller_clock;
      TextClock controllerClock = ViewBindings.findChildViewById(rootView, id);
      if (controllerClock == null) {
        break missingId;
      }

      id = R.id.controller_episodes;
      TextView controllerEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (controllerEpisodes == null) {
        break missingId;
      }

      id = R.id.controller_exit_fullscreen;
      ImageButton controllerExitFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (controllerExitFullscreen == null) {
        break missingId;
      }

      id = R.id.controller_lock_left;
      ImageButton controllerLockLeft = ViewBindings.findChildViewById(rootView, id);
      if (controllerLockLeft == null) {
        break missingId;
      }

      id = R.id.controller_lock_right;
      ImageButton controllerLockRight = ViewBindings.findChildViewById(rootView, id);
      if (controllerLockRight == null) {
        break missingId;
      }

      id = R.id.controller_more;
      ImageButton controllerMore = ViewBindings.findChildViewById(rootView, id);
      if (controllerMore == null) {
        break missingId;
      }

      id = R.id.controller_scrim;
      // Typed as plain View, so a view of any class carrying this id satisfies the lookup; only
      // its absence stops the bind.
      View controllerScrim = ViewBindings.findChildViewById(rootView, id);
      if (controllerScrim == null) {
        break missingId;
      }

      id = R.id.controller_share;
      ImageButton controllerShare = ViewBindings.findChildViewById(rootView, id);
      if (controllerShare == null) {
        break missingId;
      }

      id = R.id.controller_speed;
      TextView controllerSpeed = ViewBindings.findChildViewById(rootView, id);
      if (controllerSpeed == null) {
        break missingId;
      }

      id = R.id.controller_status_bar;
      LinearLayout controllerStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (controllerStatusBar == null) {
        break missingId;
      }

      id = R.id.controller_title;
      TextView controllerTitle = ViewBindings.findChildViewById(rootView, id);
      if (controllerTitle == null) {
        break missingId;
      }

      // There is no lookup and no null check here: the root fills this slot directly. A root that
      // is not a FrameLayout therefore fails at this cast, before any exo_ lookup runs.
      FrameLayout exoController = (FrameLayout) rootView;

      // From this point on, ids come from the media3 UI library's resource class, not the app's,
      // so the layout must use the library's id names exactly.
      id = androidx.media3.ui.R.id.exo_duration;
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_play_pause;
      ImageButton exoPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayPause == null) {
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

      // Reached only when all twenty-two lookups found a view; rootView and exoController are
      // passed as the same FrameLayout.
      return new ViewFullscreenPlayerControllerBinding((FrameLayout) rootView, controllerAspect,
          controllerBack, controllerBattery, controllerBatteryIcon, controllerBody, controllerCast,
          controllerChrome, controllerClock, controllerEpisodes, controllerExitFullscreen,
          controllerLockLeft, controllerLockRight, controllerMore, controllerScrim, controllerShare,
          controllerSpeed, controllerStatusBar, controllerTitle, exoController, exoDuration,
          exoPlayPause, exoPosition, exoProgress);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so an absent
    // controller_title gives a message ending in id/controller_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
