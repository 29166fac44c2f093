/*
 * Binds the R.layout.item_manhua_dao_detail_header tree, rooted at a MaterialCardView, to final
 * fields for its cover image and three text views. Inflating goes through bind, so the checks are
 * the same whether the views were just inflated or were supplied by the caller. bind resolves
 * detailCover, detailHint, detailTitle and detailUpText in that order. It returns an instance only
 * when all four exist; otherwise it throws a NullPointerException naming the missing id.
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

public final class ItemManhuaDaoDetailHeaderBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView detailCover;

  @NonNull
  public final TextView detailHint;

  @NonNull
  public final TextView detailTitle;

  @NonNull
  public final TextView detailUpText;

  /**
   * Only bind calls this, after confirming that none of the four children is null.
   */
  private ItemManhuaDaoDetailHeaderBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView detailCover, @NonNull TextView detailHint, @NonNull TextView detailTitle,
      @NonNull TextView detailUpText) {
    this.rootView = rootView;
    this.detailCover = detailCover;
    this.detailHint = detailHint;
    this.detailTitle = detailTitle;
    this.detailUpText = detailUpText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemManhuaDaoDetailHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the card is created detached and without parent-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemManhuaDaoDetailHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view; the flag below decides instead. A
    // true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.item_manhua_dao_detail_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemManhuaDaoDetailHeaderBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block with id still holding the value just searched for.
    // The lines after the block rely on that value.
    missingId: {
      id = R.id.detailCover;
      ImageView detailCover = ViewBindings.findChildViewById(rootView, id);
      if (detailCover == null) {
        break missingId;
      }

      id = R.id.detailHint;
      TextView detailHint = ViewBindings.findChildViewById(rootView, id);
      if (detailHint == null) {
        break missingId;
      }

      id = R.id.detailTitle;
      TextView detailTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailTitle == null) {
        break missingId;
      }

      id = R.id.detailUpText;
      TextView detailUpText = ViewBindings.findChildViewById(rootView, id);
      if (detailUpText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root handed in is not a MaterialCardView.
      return new ItemManhuaDaoDetailHeaderBinding((MaterialCardView) rootView, detailCover,
          detailHint, detailTitle, detailUpText);
    }
    // Only runs after a break; the resource name makes the thrown message identify the layout id
    // that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
