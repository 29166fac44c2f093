/*
 * Wraps the inflated item_comic_page layout, whose root is itself a PhotoView, and exposes that
 * same view both through getRoot and as pageImage. bind does no ID lookup; it rejects null and
 * casts.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.github.chrisbanes.photoview.PhotoView;
import com.gartaria.app.R;

public final class ItemComicPageBinding implements ViewBinding {
  @NonNull
  private final PhotoView rootView;

  @NonNull
  public final PhotoView pageImage;

  private ItemComicPageBinding(@NonNull PhotoView rootView, @NonNull PhotoView pageImage) {
    this.rootView = rootView;
    this.pageImage = pageImage;
  }

  @Override
  @NonNull
  public PhotoView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemComicPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemComicPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_comic_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemComicPageBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // pageImage is the root cast again, so pageImage and rootView are the same object and a change
    // made through one is seen through the other. A root that is not a PhotoView throws
    // ClassCastException here.
    PhotoView pageImage = (PhotoView) rootView;

    return new ItemComicPageBinding((PhotoView) rootView, pageImage);
  }
}
