/*
 * Binds the item_music_source card layout, a MaterialCardView holding three text views, to typed
 * final fields. inflate builds the tree and delegates to bind, which finds the three children by
 * id in a fixed order. If one is missing, bind throws naming it, so no instance exists with an
 * unset field.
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

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class ItemMusicSourceBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView musicSourceDesc;

  @NonNull
  public final TextView musicSourceName;

  @NonNull
  public final TextView musicSourceStatus;

  private ItemMusicSourceBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView musicSourceDesc, @NonNull TextView musicSourceName,
      @NonNull TextView musicSourceStatus) {
    this.rootView = rootView;
    this.musicSourceDesc = musicSourceDesc;
    this.musicSourceName = musicSourceName;
    this.musicSourceStatus = musicSourceStatus;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicSourceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the card root; addView then runs only on request and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_music_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicSourceBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order desc, name, status; if several are missing only the first in that
    // order appears in the message.
    missingId: {
      id = R.id.musicSourceDesc;
      TextView musicSourceDesc = ViewBindings.findChildViewById(rootView, id);
      if (musicSourceDesc == null) {
        break missingId;
      }

      id = R.id.musicSourceName;
      TextView musicSourceName = ViewBindings.findChildViewById(rootView, id);
      if (musicSourceName == null) {
        break missingId;
      }

      id = R.id.musicSourceStatus;
      TextView musicSourceStatus = ViewBindings.findChildViewById(rootView, id);
      if (musicSourceStatus == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a MaterialCardView.
      return new ItemMusicSourceBinding((MaterialCardView) rootView, musicSourceDesc,
          musicSourceName, musicSourceStatus);
    }
    // Reached only after a break, with id still holding the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
