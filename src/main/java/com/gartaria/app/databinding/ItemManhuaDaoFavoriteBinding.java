/*
 * Gives typed access to the R.layout.item_manhua_dao_favorite tree: a LinearLayout root with two
 * image views and one text view. The inflate overloads build the tree and call bind. bind finds
 * favoriteCover, favoriteRemove and favoriteTitle in that order and builds the binding only if
 * each is present. Otherwise it throws a NullPointerException carrying the missing id's resource
 * name.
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

public final class ItemManhuaDaoFavoriteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView favoriteCover;

  @NonNull
  public final ImageView favoriteRemove;

  @NonNull
  public final TextView favoriteTitle;

  private ItemManhuaDaoFavoriteBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView favoriteCover, @NonNull ImageView favoriteRemove,
      @NonNull TextView favoriteTitle) {
    this.rootView = rootView;
    this.favoriteCover = favoriteCover;
    this.favoriteRemove = favoriteRemove;
    this.favoriteTitle = favoriteTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemManhuaDaoFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller must add the returned root somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemManhuaDaoFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters. When attachToParent is true, addView
    // runs next and throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.item_manhua_dao_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemManhuaDaoFavoriteBinding bind(@NonNull View rootView) {
    int id;
    // Each id is assigned just before its lookup, so breaking out on a null result carries the
    // failing id to the exception below.
    missingId: {
      id = R.id.favoriteCover;
      ImageView favoriteCover = ViewBindings.findChildViewById(rootView, id);
      if (favoriteCover == null) {
        break missingId;
      }

      id = R.id.favoriteRemove;
      ImageView favoriteRemove = ViewBindings.findChildViewById(rootView, id);
      if (favoriteRemove == null) {
        break missingId;
      }

      id = R.id.favoriteTitle;
      TextView favoriteTitle = ViewBindings.findChildViewById(rootView, id);
      if (favoriteTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ItemManhuaDaoFavoriteBinding((LinearLayout) rootView, favoriteCover,
          favoriteRemove, favoriteTitle);
    }
    // getResourceName makes the message name the missing view by its resource name instead of a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
