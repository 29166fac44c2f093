/*
 * Binds the four child views of the item_music_download_entry layout, whose root is a
 * MaterialCardView, to typed final fields so callers reach an icon, a menu button and two text
 * views without repeated lookups. Either inflate overload builds the view tree and hands its root
 * to bind, which resolves each child by id and throws if any is absent. Callers that already hold
 * an inflated root can call bind directly. Instances can only be built through bind and their
 * fields never change after construction.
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

public final class ItemMusicDownloadEntryBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView musicDownloadIcon;

  @NonNull
  public final ImageButton musicDownloadMenu;

  @NonNull
  public final TextView musicDownloadSubtitle;

  @NonNull
  public final TextView musicDownloadTitle;

  private ItemMusicDownloadEntryBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView musicDownloadIcon, @NonNull ImageButton musicDownloadMenu,
      @NonNull TextView musicDownloadSubtitle, @NonNull TextView musicDownloadTitle) {
    this.rootView = rootView;
    this.musicDownloadIcon = musicDownloadIcon;
    this.musicDownloadMenu = musicDownloadMenu;
    this.musicDownloadSubtitle = musicDownloadSubtitle;
    this.musicDownloadTitle = musicDownloadTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicDownloadEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicDownloadEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root instead of the parent, while
    // the parent still supplies layout params for that root; attaching is then done by hand below,
    // so a non-null parent is required whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_music_download_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicDownloadEntryBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so when a lookup fails and the block is left, it still
    // holds the id that was missing and the message can name it.
    int id;
    missingId: {
      id = R.id.musicDownloadIcon;
      // ViewBindings.findChildViewById searches the root's descendants but not the root itself;
      // lookups run in a fixed order and the first null skips all the rest.
      ImageView musicDownloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (musicDownloadIcon == null) {
        break missingId;
      }

      id = R.id.musicDownloadMenu;
      ImageButton musicDownloadMenu = ViewBindings.findChildViewById(rootView, id);
      if (musicDownloadMenu == null) {
        break missingId;
      }

      id = R.id.musicDownloadSubtitle;
      TextView musicDownloadSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (musicDownloadSubtitle == null) {
        break missingId;
      }

      id = R.id.musicDownloadTitle;
      TextView musicDownloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicDownloadTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the view given to bind is not a MaterialCardView.
      return new ItemMusicDownloadEntryBinding((MaterialCardView) rootView, musicDownloadIcon,
          musicDownloadMenu, musicDownloadSubtitle, musicDownloadTitle);
    }
    // Reached only through a break; getResourceName turns the numeric id into its readable
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
