/*
 * Binds item_kuaikan_manga_favorite: a LinearLayout root holding a cover ImageView, a remove
 * ImageView and two TextViews. Both inflate overloads inflate the layout without letting the
 * inflater attach it, add it to the parent only when asked, and pass the root to bind. bind
 * resolves the four ids in order and builds the binding only if every one is found. A missing id
 * ends the search at once and is thrown as a NullPointerException carrying its resource name.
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

public final class ItemKuaikanMangaFavoriteBinding implements ViewBinding {
  /**
   * Unlike the card-rooted item bindings, this root is a LinearLayout, and bind casts to that
   * class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView favoriteCover;

  /**
   * An ImageView and not a button class; bind looks it up second, right after the cover.
   */
  @NonNull
  public final ImageView favoriteRemove;

  @NonNull
  public final TextView favoriteSubtitle;

  @NonNull
  public final TextView favoriteTitle;

  private ItemKuaikanMangaFavoriteBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView favoriteCover, @NonNull ImageView favoriteRemove,
      @NonNull TextView favoriteSubtitle, @NonNull TextView favoriteTitle) {
    this.rootView = rootView;
    this.favoriteCover = favoriteCover;
    this.favoriteRemove = favoriteRemove;
    this.favoriteSubtitle = favoriteSubtitle;
    this.favoriteTitle = favoriteTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemKuaikanMangaFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemKuaikanMangaFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeps attach false so that the value returned is the LinearLayout root; any attaching is
    // done afterward.
    View root = inflater.inflate(R.layout.item_kuaikan_manga_favorite, parent, false);
    // A true flag requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemKuaikanMangaFavoriteBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.favoriteCover;
      // The four lookups run cover, remove, subtitle, title, and the first null one is the id that
      // gets reported.
      ImageView favoriteCover = ViewBindings.findChildViewById(rootView, id);
      if (favoriteCover == null) {
        break missingId;
      }

      id = R.id.favoriteRemove;
      ImageView favoriteRemove = ViewBindings.findChildViewById(rootView, id);
      if (favoriteRemove == null) {
        break missingId;
      }

      id = R.id.favoriteSubtitle;
      TextView favoriteSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (favoriteSubtitle == null) {
        break missingId;
      }

      id = R.id.favoriteTitle;
      TextView favoriteTitle = ViewBindings.findChildViewById(rootView, id);
      if (favoriteTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException, and only once
      // all four children have been found.
      return new ItemKuaikanMangaFavoriteBinding((LinearLayout) rootView, favoriteCover,
          favoriteRemove, favoriteSubtitle, favoriteTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only a break reaches this point, with id set to the lookup that failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
