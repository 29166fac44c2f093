/*
 * Wraps the R.layout.item_music_bang_entry tree, whose MaterialCardView root is also exposed as
 * musicBangEntryCard, together with a ShapeableImageView cover and a title text view. Both inflate
 * overloads end in bind. bind takes the card directly from the root, then finds the cover and the
 * title by id. If either is missing, it throws a NullPointerException naming that id.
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

public final class ItemMusicBangEntryBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Refers to the same object as rootView, since bind assigns both from the root view.
   */
  @NonNull
  public final MaterialCardView musicBangEntryCard;

  @NonNull
  public final ShapeableImageView musicBangEntryCover;

  @NonNull
  public final TextView musicBangEntryTitle;

  private ItemMusicBangEntryBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView musicBangEntryCard,
      @NonNull ShapeableImageView musicBangEntryCover, @NonNull TextView musicBangEntryTitle) {
    this.rootView = rootView;
    this.musicBangEntryCard = musicBangEntryCard;
    this.musicBangEntryCover = musicBangEntryCover;
    this.musicBangEntryTitle = musicBangEntryTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicBangEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates without a parent, giving a detached card with no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicBangEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes only the layout parameters here. A requested attach with a null parent
    // throws in addView.
    View root = inflater.inflate(R.layout.item_music_bang_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicBangEntryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // No lookup: the root is the card, and the cast throws ClassCastException if the root has
      // another type.
      MaterialCardView musicBangEntryCard = (MaterialCardView) rootView;

      // Storing the id first lets a failed lookup break out with this id for the message below.
      id = R.id.musicBangEntryCover;
      // Typed as ShapeableImageView, so the view under this id is expected to be that Material
      // image view.
      ShapeableImageView musicBangEntryCover = ViewBindings.findChildViewById(rootView, id);
      if (musicBangEntryCover == null) {
        break missingId;
      }

      id = R.id.musicBangEntryTitle;
      TextView musicBangEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicBangEntryTitle == null) {
        break missingId;
      }

      return new ItemMusicBangEntryBinding((MaterialCardView) rootView, musicBangEntryCard,
          musicBangEntryCover, musicBangEntryTitle);
    }
    // Only runs after a break, naming the cover or title id that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
