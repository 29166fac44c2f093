/*
 * Binds the views of the activity_nova_favorites layout to typed public fields. inflate creates
 * the tree and hands it to bind, which checks each required ID in turn and only then builds the
 * binding through the private constructor. Both the private rootView and the public root field end
 * up holding the same ConstraintLayout, the view bind was given.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.gartaria.app.R;

public final class ActivityNovaFavoritesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final ImageView favoritesBack;

  @NonNull
  public final TextView favoritesTitle;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final MaterialToolbar topAppBar;

  private ActivityNovaFavoritesBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull TextView emptyView,
      @NonNull ImageView favoritesBack, @NonNull TextView favoritesTitle,
      @NonNull RecyclerView recyclerView, @NonNull ConstraintLayout root,
      @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.emptyView = emptyView;
    this.favoritesBack = favoritesBack;
    this.favoritesTitle = favoritesTitle;
    this.recyclerView = recyclerView;
    this.root = root;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNovaFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNovaFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that the inflater returns the layout root rather than parent, while still
    // using parent for LayoutParams. Attaching follows with addView, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_nova_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNovaFavoritesBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out to the throw, with id still set to the ID that was not found.
    // Lookups run in field order, so when several views are missing only the first one is
    // reported; for example, appBarLayout is reported before emptyView.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.emptyView;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.favoritesBack;
      ImageView favoritesBack = ViewBindings.findChildViewById(rootView, id);
      if (favoritesBack == null) {
        break missingId;
      }

      id = R.id.favoritesTitle;
      TextView favoritesTitle = ViewBindings.findChildViewById(rootView, id);
      if (favoritesTitle == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Takes the bound view itself by a cast, not by a lookup, so there is no null check and id
      // is not updated. A root of another class throws ClassCastException instead of the
      // missing-ID exception.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // The same object is passed twice: once as rootView, which getRoot returns, and once as the
      // public root field.
      return new ActivityNovaFavoritesBinding((ConstraintLayout) rootView, appBarLayout, emptyView,
          favoritesBack, favoritesTitle, recyclerView, root, topAppBar);
    }
    // Reached only through a break; the message carries the resource name of the first ID that
    // could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
