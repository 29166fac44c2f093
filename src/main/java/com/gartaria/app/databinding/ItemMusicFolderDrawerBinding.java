/*
 * Binds the item_music_folder_drawer layout, rooted in a LinearLayout, to two typed fields: an
 * image view and a text view. inflate builds the tree and delegates to bind, which resolves both
 * children by id and throws, naming the first one it cannot find, before any instance exists.
 * Callers holding an already inflated root can use bind on its own.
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

public final class ItemMusicFolderDrawerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView musicDrawerFolderMenu;

  @NonNull
  public final TextView musicDrawerFolderName;

  private ItemMusicFolderDrawerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView musicDrawerFolderMenu, @NonNull TextView musicDrawerFolderName) {
    this.rootView = rootView;
    this.musicDrawerFolderMenu = musicDrawerFolderMenu;
    this.musicDrawerFolderName = musicDrawerFolderName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicFolderDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicFolderDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes layout params here; the view is added to it afterwards, and only
    // when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_music_folder_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicFolderDrawerBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is a single exit for every failed lookup: each break skips construction
    // and falls through to the exception, with id left at the lookup that failed.
    missingId: {
      id = R.id.musicDrawerFolderMenu;
      ImageView musicDrawerFolderMenu = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerFolderMenu == null) {
        break missingId;
      }

      id = R.id.musicDrawerFolderName;
      TextView musicDrawerFolderName = ViewBindings.findChildViewById(rootView, id);
      if (musicDrawerFolderName == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails this cast with
      // ClassCastException.
      return new ItemMusicFolderDrawerBinding((LinearLayout) rootView, musicDrawerFolderMenu,
          musicDrawerFolderName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
