/*
 * Holds the views of one item_image_set_image card: a MaterialButton, an ImageView and a TextView
 * under a MaterialCardView root. inflate produces the view tree, detached unless the caller asks
 * to attach, and passes it to bind. bind finds the three children in the order button, image, URL
 * text, and constructs the binding only when all three exist. Otherwise it throws a
 * NullPointerException that names the first missing id.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class ItemImageSetImageBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Typed as MaterialButton, which is narrower than the ImageButton used in some other item
   * layouts here, so the layout must declare this exact class.
   */
  @NonNull
  public final MaterialButton imageSetCopyButton;

  @NonNull
  public final ImageView imageSetItemImage;

  @NonNull
  public final TextView imageSetItemUrl;

  private ItemImageSetImageBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton imageSetCopyButton, @NonNull ImageView imageSetItemImage,
      @NonNull TextView imageSetItemUrl) {
    this.rootView = rootView;
    this.imageSetCopyButton = imageSetCopyButton;
    this.imageSetItemImage = imageSetItemImage;
    this.imageSetItemUrl = imageSetItemUrl;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageSetImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached and without a parent to derive layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageSetImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the branch below, so that the inflater returns the card and not the
    // parent.
    View root = inflater.inflate(R.layout.item_image_set_image, parent, false);
    // Calls addView on parent, so attaching requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageSetImageBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The button is checked first, so it is named in preference to the image or the URL view
      // when several are missing.
      id = R.id.imageSetCopyButton;
      MaterialButton imageSetCopyButton = ViewBindings.findChildViewById(rootView, id);
      if (imageSetCopyButton == null) {
        break missingId;
      }

      id = R.id.imageSetItemImage;
      ImageView imageSetItemImage = ViewBindings.findChildViewById(rootView, id);
      if (imageSetItemImage == null) {
        break missingId;
      }

      id = R.id.imageSetItemUrl;
      TextView imageSetItemUrl = ViewBindings.findChildViewById(rootView, id);
      if (imageSetItemUrl == null) {
        break missingId;
      }

      // The root is cast to MaterialCardView only after all three lookups succeed.
      return new ItemImageSetImageBinding((MaterialCardView) rootView, imageSetCopyButton,
          imageSetItemImage, imageSetItemUrl);
    }
    // For example, a missing URL view gives "com.gartaria.app:id/imageSetItemUrl".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
