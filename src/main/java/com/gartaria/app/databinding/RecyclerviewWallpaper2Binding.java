/*
 * Binds a wallpaper row: a ConstraintLayout root holding an image card, an image view, and title
 * and introduce text. inflate builds the tree and passes it to bind. bind checks the four children
 * in order and returns a binding only when all exist. Compared with RecyclerviewWallpaperBinding,
 * the root type differs and there is no mpkgText, so the two are not interchangeable.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class RecyclerviewWallpaper2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * imageCardView and imageView are looked up independently by ID. Nothing here requires the image
   * to sit inside the card.
   */
  @NonNull
  public final MaterialCardView imageCardView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView introduce;

  @NonNull
  public final TextView title;

  private RecyclerviewWallpaper2Binding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView imageCardView, @NonNull ImageView imageView,
      @NonNull TextView introduce, @NonNull TextView title) {
    this.rootView = rootView;
    this.imageCardView = imageCardView;
    this.imageView = imageView;
    this.introduce = introduce;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewWallpaper2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewWallpaper2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the ConstraintLayout root. With attachToParent
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.recyclerview_wallpaper2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewWallpaper2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Order is imageCardView, imageView, introduce, title. For example, if introduce is missing,
      // the block breaks with id at R.id.introduce and title is never searched.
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

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after all four children are found.
      return new RecyclerviewWallpaper2Binding((ConstraintLayout) rootView, imageCardView,
          imageView, introduce, title);
    }
    // Any break lands here and throws with the name of the ID left in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
