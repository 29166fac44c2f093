/*
 * Binds a wallpaper row rooted at a MaterialCardView, with an inner image card, an image view and
 * three text views including mpkgText. Either inflate overload builds the tree and calls bind.
 * bind checks all five children before casting the root and building the binding. A missing child
 * throws a NullPointerException naming its ID, so no field is ever null.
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

public final class RecyclerviewWallpaperBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * This inner card is a child found by ID and is distinct from the root card that getRoot
   * returns.
   */
  @NonNull
  public final MaterialCardView imageCardView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView introduce;

  /**
   * mpkgText is required like every other child. A layout without it cannot be bound even if the
   * rest are present.
   */
  @NonNull
  public final TextView mpkgText;

  @NonNull
  public final TextView title;

  private RecyclerviewWallpaperBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView imageCardView, @NonNull ImageView imageView,
      @NonNull TextView introduce, @NonNull TextView mpkgText, @NonNull TextView title) {
    this.rootView = rootView;
    this.imageCardView = imageCardView;
    this.imageView = imageView;
    this.introduce = introduce;
    this.mpkgText = mpkgText;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewWallpaperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewWallpaperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as this row's card. The inflater returns the parent instead when it
    // attaches, and bind could not use that.
    View root = inflater.inflate(R.layout.recyclerview_wallpaper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewWallpaperBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run imageCardView, imageView, introduce, mpkgText, title. Each assigns id first,
      // so the reported ID is the first one that failed.
      id = R.id.imageCardView;
      MaterialCardView imageCardView = ViewBindings.findChildViewById(rootView, id);
      if (imageCardView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.introduce;
      TextView introduce = ViewBindings.findChildViewById(rootView, id);
      if (introduce == null) {
        break missingId;
      }

      // Example: with mpkgText absent, the three earlier children are found, this lookup returns
      // null, the break skips title, and the message names mpkgText.
      id = R.id.mpkgText;
      TextView mpkgText = ViewBindings.findChildViewById(rootView, id);
      if (mpkgText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new RecyclerviewWallpaperBinding((MaterialCardView) rootView, imageCardView, imageView,
          introduce, mpkgText, title);
    }
    // Reached only through a break. getResourceName converts id into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
