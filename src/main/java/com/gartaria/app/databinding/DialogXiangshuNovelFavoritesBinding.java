/*
 * Binds the layout for a favorites dialog, whose children are a clear button, an empty-state text,
 * a RecyclerView and a title text. inflate builds the root, attaches it if asked, and passes it to
 * bind. bind also works on a root inflated elsewhere. It looks up all four children in a fixed
 * order and returns a binding only when each exists. Otherwise it throws a NullPointerException
 * that names the first missing id.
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

public final class DialogXiangshuNovelFavoritesBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final MaterialButton favoritesClearButton;

  public final TextView favoritesEmptyView;

  public final RecyclerView favoritesRecycler;

  public final TextView favoritesTitle;

  /**
   * Private, so only bind creates instances, and always with four found views.
   */
  private DialogXiangshuNovelFavoritesBinding(LinearLayout rootView,
      MaterialButton favoritesClearButton, TextView favoritesEmptyView,
      RecyclerView favoritesRecycler, TextView favoritesTitle) {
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
  public static DialogXiangshuNovelFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and false, giving a detached root with no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogXiangshuNovelFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed so the inflater can create layout params suited to it; attaching stays with
    // the addView that follows.
    View root = inflater.inflate(R.layout.dialog_xiangshu_novel_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogXiangshuNovelFavoritesBinding bind(@NonNull View rootView) {
    // The first missing child leaves the block with its id for the error below.
    int id;
    missingId: {
      // The order of these checks sets which id is reported; if favoritesEmptyView and
      // favoritesTitle are both missing, favoritesEmptyView is named.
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

      // Requires a LinearLayout root; any other type throws ClassCastException here even when all
      // children are present.
      return new DialogXiangshuNovelFavoritesBinding((LinearLayout) rootView, favoritesClearButton,
          favoritesEmptyView, favoritesRecycler, favoritesTitle);
    }
    // id holds the last value assigned before the break, which is the missing child's id, turned
    // into its package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
