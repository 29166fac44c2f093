/*
 * Binds the item_music_playlist_drawer layout, a LinearLayout holding one image view and two text
 * views, to typed final fields. Each inflate overload inflates the layout and passes its root to
 * bind, which resolves the three children by id in a fixed order. If any child is missing, bind
 * throws and names the first id it failed to find, so no partly bound instance is ever returned.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class ItemMusicPlaylistDrawerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView musicDrawerPlaylistMenu;

  @NonNull
  public final TextView musicDrawerPlaylistMeta;

  @NonNull
  public final TextView musicDrawerPlaylistName;

  private ItemMusicPlaylistDrawerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView musicDrawerPlaylistMenu, @NonNull TextView musicDrawerPlaylistMeta,
      @NonNull TextView musicDrawerPlaylistName) {
    this.rootView = rootView;
    this.musicDrawerPlaylistMenu = musicDrawerPlaylistMenu;
    this.musicDrawerPlaylistMeta = musicDrawerPlaylistMeta;
    this.musicDrawerPlaylistName = musicDrawerPlaylistName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicPlaylistDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicPlaylistDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater's return value as the layout root; the optional attach follows and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_music_playlist_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicPlaylistDrawerBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup so the exception after the block can report which child was
    // missing.
    missingId: {
      id = R.id.musicDrawerPlaylistMenu;
      ImageView musicDrawerPlaylistMenu = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerPlaylistMenu == null) {
        break missingId;
      }

      // Only reached when the menu image was found; each check guards all the later ones.
      id = R.id.musicDrawerPlaylistMeta;
      TextView musicDrawerPlaylistMeta = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerPlaylistMeta == null) {
        break missingId;
      }

      id = R.id.musicDrawerPlaylistName;
      TextView musicDrawerPlaylistName = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerPlaylistName == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ItemMusicPlaylistDrawerBinding((LinearLayout) rootView, musicDrawerPlaylistMenu,
          musicDrawerPlaylistMeta, musicDrawerPlaylistName);
    }
    // getResourceName converts the failing id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
