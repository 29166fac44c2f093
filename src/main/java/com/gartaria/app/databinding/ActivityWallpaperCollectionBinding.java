/*
 * Binds the activity_wallpaper_collection layout, whose only required child is a FrameLayout
 * container under a root ConstraintLayout. inflate builds the tree, and bind checks for the
 * container before constructing the instance.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class ActivityWallpaperCollectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout wallpaperCollectionContainer;

  private ActivityWallpaperCollectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout wallpaperCollectionContainer) {
    this.rootView = rootView;
    this.wallpaperCollectionContainer = wallpaperCollectionContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWallpaperCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWallpaperCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches while inflating; addView does it when asked, and then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_wallpaper_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWallpaperCollectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With a single lookup, any failure can only name wallpaper_collection_container.
      id = R.id.wallpaper_collection_container;
      FrameLayout wallpaperCollectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (wallpaperCollectionContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed in is not a ConstraintLayout, even
      // when the container was found.
      return new ActivityWallpaperCollectionBinding((ConstraintLayout) rootView,
          wallpaperCollectionContainer);
    }
    // getResourceName gives the package-qualified name, of the form
    // package:id/wallpaper_collection_container, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
