/*
 * Binds the item_music_playlist card layout: two MaterialButtons and three text views inside a
 * MaterialCardView root become public final fields. Both inflate overloads end in bind, which
 * resolves the five children in a fixed order and throws NullPointerException naming the first id
 * not found. A layout edit that drops or renames any of these ids therefore fails at binding time
 * rather than later, when a field is used.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class ItemMusicPlaylistBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton musicPlaylistDeleteButton;

  @NonNull
  public final TextView musicPlaylistMeta;

  @NonNull
  public final TextView musicPlaylistSubtitle;

  @NonNull
  public final TextView musicPlaylistTitle;

  @NonNull
  public final MaterialButton musicPlaylistViewButton;

  private ItemMusicPlaylistBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton musicPlaylistDeleteButton, @NonNull TextView musicPlaylistMeta,
      @NonNull TextView musicPlaylistSubtitle, @NonNull TextView musicPlaylistTitle,
      @NonNull MaterialButton musicPlaylistViewButton) {
    this.rootView = rootView;
    this.musicPlaylistDeleteButton = musicPlaylistDeleteButton;
    this.musicPlaylistMeta = musicPlaylistMeta;
    this.musicPlaylistSubtitle = musicPlaylistSubtitle;
    this.musicPlaylistTitle = musicPlaylistTitle;
    this.musicPlaylistViewButton = musicPlaylistViewButton;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes from the XML are not turned into layout
    // params, and the caller must attach the returned view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the card root rather than the parent, which bind
    // needs for its cast.
    View root = inflater.inflate(R.layout.item_music_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicPlaylistBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this block to the exception below; construction is reached
    // only when all five children were found.
    missingId: {
      id = R.id.musicPlaylistDeleteButton;
      // Lookups run as delete button, meta, subtitle, title, view button, and only the first
      // missing one is reported; for example, a layout lacking both musicPlaylistMeta and
      // musicPlaylistTitle reports musicPlaylistMeta.
      MaterialButton musicPlaylistDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (musicPlaylistDeleteButton == null) {
        break missingId;
      }

      id = R.id.musicPlaylistMeta;
      TextView musicPlaylistMeta = ViewBindings.findChildViewById(rootView, id);
      if (musicPlaylistMeta == null) {
        break missingId;
      }

      id = R.id.musicPlaylistSubtitle;
      TextView musicPlaylistSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (musicPlaylistSubtitle == null) {
        break missingId;
      }

      id = R.id.musicPlaylistTitle;
      TextView musicPlaylistTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicPlaylistTitle == null) {
        break missingId;
      }

      id = R.id.musicPlaylistViewButton;
      MaterialButton musicPlaylistViewButton = ViewBindings.findChildViewById(rootView, id);
      if (musicPlaylistViewButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a MaterialCardView.
      return new ItemMusicPlaylistBinding((MaterialCardView) rootView, musicPlaylistDeleteButton,
          musicPlaylistMeta, musicPlaylistSubtitle, musicPlaylistTitle, musicPlaylistViewButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
