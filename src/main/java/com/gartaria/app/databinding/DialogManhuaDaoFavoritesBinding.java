/*
 * Binds the layout for a favorites dialog, whose children are a clear button, an empty-state text,
 * a RecyclerView and a title text. Either inflate overload creates the root and then hands it to
 * bind; bind can also wrap a root that is already inflated. bind looks up each child in turn and
 * builds the binding only when all four are present. Otherwise it throws a NullPointerException
 * carrying the first missing id.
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

public final class DialogManhuaDaoFavoritesBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final MaterialButton favoritesClearButton;

  public final TextView favoritesEmptyView;

  public final RecyclerView favoritesRecycler;

  public final TextView favoritesTitle;

  /**
   * Reachable only from bind, so no field of a built binding is ever null.
   */
  private DialogManhuaDaoFavoritesBinding(LinearLayout rootView,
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
  public static DialogManhuaDaoFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container and no attaching; the root's own layout attributes then have no
    // parent to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogManhuaDaoFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can create matching layout params; attaching is
    // left to the explicit addView so that it follows attachToParent.
    View root = inflater.inflate(R.layout.dialog_manhua_dao_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogManhuaDaoFavoritesBinding bind(@NonNull View rootView) {
    // The first missing child leaves the block with its id for the error below.
    int id;
    missingId: {
      // Children are checked in declaration order; if favoritesRecycler and favoritesTitle are
      // both absent, the message names favoritesRecycler.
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

      // The root must be a LinearLayout, or this cast throws ClassCastException after all lookups
      // have passed.
      return new DialogManhuaDaoFavoritesBinding((LinearLayout) rootView, favoritesClearButton,
          favoritesEmptyView, favoritesRecycler, favoritesTitle);
    }
    // The id from the last assignment before the break is the one whose lookup returned null, and
    // it is resolved to a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
