/*
 * Binds the layout for a favorites dialog, made up of a clear button, an empty-state text, a
 * RecyclerView and a title text. Callers get an instance through either inflate overload or
 * through bind on an existing root, and every path ends in bind. bind finds each child in a fixed
 * order and returns a binding only when none is missing. Otherwise it throws a
 * NullPointerException that names the first absent id.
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

public final class DialogTangsanNovelFavoritesBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final MaterialButton favoritesClearButton;

  public final TextView favoritesEmptyView;

  public final RecyclerView favoritesRecycler;

  public final TextView favoritesTitle;

  /**
   * Private, so a binding with any null child field cannot be created; bind reaches this only
   * after four successful lookups.
   */
  private DialogTangsanNovelFavoritesBinding(LinearLayout rootView,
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
  public static DialogTangsanNovelFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false gives a root that is neither attached nor given container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTangsanNovelFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only to generate layout params; attaching happens in the
    // separate addView step when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_tangsan_novel_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTangsanNovelFavoritesBinding bind(@NonNull View rootView) {
    // The first missing child leaves the block with its id for the error below.
    int id;
    missingId: {
      // The first failed lookup decides the message; a layout without favoritesClearButton reports
      // it even if every other child is also absent.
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

      // This cast needs a LinearLayout root and throws ClassCastException for any other type.
      return new DialogTangsanNovelFavoritesBinding((LinearLayout) rootView, favoritesClearButton,
          favoritesEmptyView, favoritesRecycler, favoritesTitle);
    }
    // id keeps the value of the failed lookup and is converted into a package:type/name string for
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
