/*
 * Exposes the dialog_kuaikan_manga_favorites layout as a holder for its LinearLayout root, a clear
 * button, an empty-state text, a RecyclerView and a title. The one-argument inflate delegates with
 * no parent. The three-argument form inflates, optionally attaches, and calls bind, which verifies
 * each of the four children by id before the private constructor stores them.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

public final class DialogKuaikanMangaFavoritesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton favoritesClearButton;

  @NonNull
  public final TextView favoritesEmptyView;

  @NonNull
  public final RecyclerView favoritesRecycler;

  @NonNull
  public final TextView favoritesTitle;

  private DialogKuaikanMangaFavoritesBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton favoritesClearButton, @NonNull TextView favoritesEmptyView,
      @NonNull RecyclerView favoritesRecycler, @NonNull TextView favoritesTitle) {
    // Stores the views exactly as bind found them; no listeners or state are set here.
    this.rootView = rootView;
    this.favoritesClearButton = favoritesClearButton;
    this.favoritesEmptyView = favoritesEmptyView;
    this.favoritesRecycler = favoritesRecycler;
    this.favoritesTitle = favoritesTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogKuaikanMangaFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogKuaikanMangaFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false in the inflater call, so root is the inflated layout handed to bind and
    // not the parent.
    View root = inflater.inflate(R.layout.dialog_kuaikan_manga_favorites, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogKuaikanMangaFavoritesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Searches go clear button, empty view, recycler, title; the first null one stops the chain
      // and is the only id reported.
      id = R.id.favoritesClearButton;
      MaterialButton favoritesClearButton = ViewBindings.findChildViewById(rootView, id);
      if (favoritesClearButton == null) {
        break missingId;
      }

      id = R.id.favoritesEmptyView;
      TextView favoritesEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (favoritesEmptyView == null) {
        break missingId;
      }

      id = R.id.favoritesRecycler;
      RecyclerView favoritesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (favoritesRecycler == null) {
        break missingId;
      }

      id = R.id.favoritesTitle;
      TextView favoritesTitle = ViewBindings.findChildViewById(rootView, id);
      if (favoritesTitle == null) {
        break missingId;
      }

      return new DialogKuaikanMangaFavoritesBinding((LinearLayout) rootView, favoritesClearButton,
          favoritesEmptyView, favoritesRecycler, favoritesTitle);
    }
    // An unchecked exception here means the view tree given to bind lacks one of the four required
    // ids.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
