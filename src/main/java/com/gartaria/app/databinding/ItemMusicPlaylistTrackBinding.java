/*
 * Binds the item_music_playlist_track card layout: a cover image, a play ImageButton and two text
 * views inside a MaterialCardView root become typed final fields. Both inflate overloads inflate
 * the layout detached and then call bind, optionally adding the view to the parent in between.
 * bind resolves the four children in a fixed order and throws naming the first missing id, so
 * callers get either a fully bound instance or an exception.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class ItemMusicPlaylistTrackBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView musicPlaylistTrackCover;

  @NonNull
  public final ImageButton musicPlaylistTrackPlay;

  @NonNull
  public final TextView musicPlaylistTrackSubtitle;

  @NonNull
  public final TextView musicPlaylistTrackTitle;

  private ItemMusicPlaylistTrackBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView musicPlaylistTrackCover, @NonNull ImageButton musicPlaylistTrackPlay,
      @NonNull TextView musicPlaylistTrackSubtitle, @NonNull TextView musicPlaylistTrackTitle) {
    this.rootView = rootView;
    this.musicPlaylistTrackCover = musicPlaylistTrackCover;
    this.musicPlaylistTrackPlay = musicPlaylistTrackPlay;
    this.musicPlaylistTrackSubtitle = musicPlaylistTrackSubtitle;
    this.musicPlaylistTrackTitle = musicPlaylistTrackTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicPlaylistTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicPlaylistTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the card root; it is added to the
    // parent only afterwards, and only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_music_playlist_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicPlaylistTrackBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves this block with id set to the child that was not found, skipping
    // construction and going straight to the exception.
    missingId: {
      id = R.id.musicPlaylistTrackCover;
      ImageView musicPlaylistTrackCover = ViewBindings.findChildViewById(rootView, id);
      if (musicPlaylistTrackCover == null) {
        break missingId;
      }

      id = R.id.musicPlaylistTrackPlay;
      // findChildViewById is generic, so the type is checked on assignment: a view of another
      // class under this id throws ClassCastException instead of returning null.
      ImageButton musicPlaylistTrackPlay = ViewBindings.findChildViewById(rootView, id);
      if (musicPlaylistTrackPlay == null) {
        break missingId;
      }

      id = R.id.musicPlaylistTrackSubtitle;
      TextView musicPlaylistTrackSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (musicPlaylistTrackSubtitle == null) {
        break missingId;
      }

      id = R.id.musicPlaylistTrackTitle;
      TextView musicPlaylistTrackTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicPlaylistTrackTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the view given to bind is not a MaterialCardView.
      return new ItemMusicPlaylistTrackBinding((MaterialCardView) rootView, musicPlaylistTrackCover,
          musicPlaylistTrackPlay, musicPlaylistTrackSubtitle, musicPlaylistTrackTitle);
    }
    // Reached only after a break; getResourceName turns the failing id into its readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
