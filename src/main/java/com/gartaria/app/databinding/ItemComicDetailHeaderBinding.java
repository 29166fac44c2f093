/*
 * Wraps the inflated item_comic_detail_header layout, whose root is a MaterialCardView, with typed
 * references to four TextViews and a cover ImageView. The inflate overloads inflate the layout
 * detached, add it to the parent if asked, and pass the root to bind. bind looks up author,
 * category, cover, intro and title in that order, and builds the binding only when all five exist.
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

public final class ItemComicDetailHeaderBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView detailAuthor;

  @NonNull
  public final TextView detailCategory;

  @NonNull
  public final ImageView detailCover;

  @NonNull
  public final TextView detailIntro;

  @NonNull
  public final TextView detailTitle;

  /**
   * The constructor is private, so bind is its only caller and every field ends up non-null. Four
   * of the parameters are TextViews, so a reordering mistake would still compile but bind the
   * wrong view to a field.
   */
  private ItemComicDetailHeaderBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView detailAuthor, @NonNull TextView detailCategory,
      @NonNull ImageView detailCover, @NonNull TextView detailIntro,
      @NonNull TextView detailTitle) {
    this.rootView = rootView;
    this.detailAuthor = detailAuthor;
    this.detailCategory = detailCategory;
    this.detailCover = detailCover;
    this.detailIntro = detailIntro;
    this.detailTitle = detailTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemComicDetailHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemComicDetailHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that bind receives the card root rather than parent; parent must not
    // be null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_comic_detail_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemComicDetailHeaderBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its ID for the error message.
    int id;
    // Lookups run in declaration order, and a break keeps id at the failing view. For example, if
    // detailCover is absent, author and category pass, the message names detailCover, and intro
    // and title are never searched.
    missingId: {
      id = R.id.detailAuthor;
      TextView detailAuthor = ViewBindings.findChildViewById(rootView, id);
      if (detailAuthor == null) {
        break missingId;
      }

      id = R.id.detailCategory;
      TextView detailCategory = ViewBindings.findChildViewById(rootView, id);
      if (detailCategory == null) {
        break missingId;
      }

      id = R.id.detailCover;
      ImageView detailCover = ViewBindings.findChildViewById(rootView, id);
      if (detailCover == null) {
        break missingId;
      }

      id = R.id.detailIntro;
      TextView detailIntro = ViewBindings.findChildViewById(rootView, id);
      if (detailIntro == null) {
        break missingId;
      }

      id = R.id.detailTitle;
      TextView detailTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a MaterialCardView.
      return new ItemComicDetailHeaderBinding((MaterialCardView) rootView, detailAuthor,
          detailCategory, detailCover, detailIntro, detailTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
