/*
 * Binds the image preview screen to typed fields: close and download buttons, a ViewPager2 for
 * paging through images, and an indicator text. As in the other bindings, inflate creates the
 * hierarchy and bind wraps it. Any of the four children that is absent makes bind throw, naming
 * that view. The root view is stored twice, as the private rootView and as the public root.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.gartaria.app.R;

public final class ActivityImagePreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageButton btnDownload;

  @NonNull
  public final ViewPager2 imagePager;

  @NonNull
  public final TextView previewIndicator;

  /**
   * This is the root view itself, cast in bind. It is the same object as getRoot(), so changing
   * one changes both.
   */
  @NonNull
  public final ConstraintLayout root;

  private ActivityImagePreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnClose, @NonNull ImageButton btnDownload,
      @NonNull ViewPager2 imagePager, @NonNull TextView previewIndicator,
      @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnDownload = btnDownload;
    this.imagePager = imagePager;
    this.previewIndicator = previewIndicator;
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. The root is added to it separately when
    // attachToParent is true, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_image_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImagePreviewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // The four searches run in field order, and the first miss ends the block with id still set to
    // that view's id.
    missingId: {
      id = R.id.btnClose;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnDownload;
      ImageButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.imagePager;
      ViewPager2 imagePager = ViewBindings.findChildViewById(rootView, id);
      if (imagePager == null) {
        break missingId;
      }

      id = R.id.previewIndicator;
      TextView previewIndicator = ViewBindings.findChildViewById(rootView, id);
      if (previewIndicator == null) {
        break missingId;
      }

      // findChildViewById never matches the view it searches from, so the root is taken by cast
      // instead of by id lookup.
      ConstraintLayout root = (ConstraintLayout) rootView;

      return new ActivityImagePreviewBinding((ConstraintLayout) rootView, btnClose, btnDownload,
          imagePager, previewIndicator, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
