/*
 * Binds the item_music_tag_entry layout, a MaterialCardView holding a ShapeableImageView cover and
 * a title text view, to typed final fields. inflate builds the tree and delegates to bind. bind
 * takes the card from the root itself and looks up the two children by id, throwing if either is
 * missing. As a result, musicTagEntryCard and getRoot() return the same object.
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
import com.google.android.material.imageview.ShapeableImageView;
import com.gartaria.app.R;

public final class ItemMusicTagEntryBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView musicTagEntryCard;

  @NonNull
  public final ShapeableImageView musicTagEntryCover;

  @NonNull
  public final TextView musicTagEntryTitle;

  private ItemMusicTagEntryBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView musicTagEntryCard,
      @NonNull ShapeableImageView musicTagEntryCover, @NonNull TextView musicTagEntryTitle) {
    this.rootView = rootView;
    this.musicTagEntryCard = musicTagEntryCard;
    this.musicTagEntryCover = musicTagEntryCover;
    this.musicTagEntryTitle = musicTagEntryTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicTagEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicTagEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater's result as the card root; it is added to the parent
    // afterwards, and only when asked.
    View root = inflater.inflate(R.layout.item_music_tag_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicTagEntryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Not looked up: the card is the root view itself, and findChildViewById skips the root, so
      // a cast is used instead. A non-card root throws ClassCastException here, before any child
      // lookup.
      MaterialCardView musicTagEntryCard = (MaterialCardView) rootView;

      // Only the cover and the title can be missing; each failure breaks out with id naming the
      // child that was absent.
      id = R.id.musicTagEntryCover;
      ShapeableImageView musicTagEntryCover = ViewBindings.findChildViewById(rootView, id);
      if (musicTagEntryCover == null) {
        break missingId;
      }

      id = R.id.musicTagEntryTitle;
      TextView musicTagEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicTagEntryTitle == null) {
        break missingId;
      }

      // rootView is cast again for the root field, so both fields hold the same card.
      return new ItemMusicTagEntryBinding((MaterialCardView) rootView, musicTagEntryCard,
          musicTagEntryCover, musicTagEntryTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
