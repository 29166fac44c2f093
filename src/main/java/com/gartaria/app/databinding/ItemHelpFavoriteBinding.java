/*
 * Binds the item_help_favorite layout: a MaterialCardView root holding a remove ImageButton and
 * two TextViews. Callers either inflate through this class or pass an already inflated view to
 * bind. bind finds the three children in the order removeButton, titleView, typeView, and creates
 * the binding only if none is missing. Otherwise it throws a NullPointerException carrying the
 * resource name of the first absent id.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class ItemHelpFavoriteBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton removeButton;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView typeView;

  /**
   * Private constructor; bind is the only path that creates instances, and it passes views that
   * have already been checked.
   */
  private ItemHelpFavoriteBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton removeButton, @NonNull TextView titleView, @NonNull TextView typeView) {
    this.rootView = rootView;
    this.removeButton = removeButton;
    this.titleView = titleView;
    this.typeView = typeView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHelpFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHelpFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only shapes layout params; the attach step happens separately so that
    // bind receives the card root.
    View root = inflater.inflate(R.layout.item_help_favorite, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHelpFavoriteBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // With removeButton checked first, a layout missing both the button and the title reports
      // only the button's id.
      id = R.id.removeButton;
      ImageButton removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.typeView;
      TextView typeView = ViewBindings.findChildViewById(rootView, id);
      if (typeView == null) {
        break missingId;
      }

      // A root that is not a MaterialCardView passes every lookup but then fails here with
      // ClassCastException.
      return new ItemHelpFavoriteBinding((MaterialCardView) rootView, removeButton, titleView,
          typeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Id still holds whichever of the three ids returned null when the block was left.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
