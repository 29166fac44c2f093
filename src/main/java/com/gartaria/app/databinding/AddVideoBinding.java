/*
 * Wraps the add_video layout: a MaterialCardView root holding a fullscreen button, a media3
 * PlayerView, a text view, a thumbnail image and a ZoomableFrameLayout. The static inflate
 * overloads create the view tree and hand it to bind. bind resolves all five children by id and
 * either returns a binding with every field set or throws, naming the first id it could not find.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;
import com.gartaria.app.widget.ZoomableFrameLayout;

public final class AddVideoBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton fullscreenButton;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final ImageView thumbnailView;

  @NonNull
  public final ZoomableFrameLayout zoomContainer;

  private AddVideoBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton fullscreenButton, @NonNull PlayerView playerView,
      @NonNull TextView textView, @NonNull ImageView thumbnailView,
      @NonNull ZoomableFrameLayout zoomContainer) {
    this.rootView = rootView;
    this.fullscreenButton = fullscreenButton;
    this.playerView = playerView;
    this.textView = textView;
    this.thumbnailView = thumbnailView;
    this.zoomContainer = zoomContainer;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AddVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes the return value the new root rather than the parent,
    // while the parent still supplies layout params.
    View root = inflater.inflate(R.layout.add_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddVideoBinding bind(@NonNull View rootView) {
    // The labeled block lets each failed lookup jump past the constructor call with id still
    // holding the id that was being searched for.
    int id;
    missingId: {
      id = R.id.fullscreen_button;
      ImageButton fullscreenButton = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenButton == null) {
        break missingId;
      }

      // Lookups run in a fixed order and stop at the first miss. For example, if player_view is
      // absent, fullscreen_button has already been found, id is left at player_view, and textView,
      // thumbnailView and zoomContainer are never looked up.
      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.thumbnailView;
      ImageView thumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailView == null) {
        break missingId;
      }

      id = R.id.zoomContainer;
      ZoomableFrameLayout zoomContainer = ViewBindings.findChildViewById(rootView, id);
      if (zoomContainer == null) {
        break missingId;
      }

      // The cast requires the bound root to be a MaterialCardView. Any other root type fails here
      // with a ClassCastException even when all children exist.
      return new AddVideoBinding((MaterialCardView) rootView, fullscreenButton, playerView,
          textView, thumbnailView, zoomContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
