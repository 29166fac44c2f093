/*
 * Wraps the inflated item_comic_card layout, whose root is a MaterialCardView, with typed
 * references to a cover ImageView and two TextViews. inflate hands the detached root to bind. bind
 * looks up the cover, then the subtitle, then the title, and builds the binding only when all
 * three are found.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class ItemComicCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView comicCover;

  @NonNull
  public final TextView comicSubtitle;

  @NonNull
  public final TextView comicTitle;

  /**
   * The constructor is private, so bind is its only caller; the subtitle comes before the title
   * and both are TextViews, so swapping them would compile but mix up the fields.
   */
  private ItemComicCardBinding(@NonNull MaterialCardView rootView, @NonNull ImageView comicCover,
      @NonNull TextView comicSubtitle, @NonNull TextView comicTitle) {
    this.rootView = rootView;
    this.comicCover = comicCover;
    this.comicSubtitle = comicSubtitle;
    this.comicTitle = comicTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemComicCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemComicCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that bind receives the card root rather than parent.
    View root = inflater.inflate(R.layout.item_comic_card, parent, false);
    // When attachToParent is true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemComicCardBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its ID for the error message.
    int id;
    // If comicCover is found but comicSubtitle is not, the break leaves id at comicSubtitle's ID
    // and the message names it; comicTitle is never looked up.
    missingId: {
      id = R.id.comicCover;
      ImageView comicCover = ViewBindings.findChildViewById(rootView, id);
      if (comicCover == null) {
        break missingId;
      }

      id = R.id.comicSubtitle;
      TextView comicSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (comicSubtitle == null) {
        break missingId;
      }

      id = R.id.comicTitle;
      TextView comicTitle = ViewBindings.findChildViewById(rootView, id);
      if (comicTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a MaterialCardView.
      return new ItemComicCardBinding((MaterialCardView) rootView, comicCover, comicSubtitle,
          comicTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
