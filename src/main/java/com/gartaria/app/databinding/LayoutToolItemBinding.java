/*
 * Binds a tool item card: a MaterialCardView root holding a title, a description and an icon.
 * Callers inflate through either overload or bind a card inflated elsewhere. bind resolves the
 * three children by ID and builds the binding, throwing if any is absent. getRoot returns the card
 * itself.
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

public final class LayoutToolItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView toolItemDescription;

  @NonNull
  public final ImageView toolItemIcon;

  @NonNull
  public final TextView toolItemTitle;

  private LayoutToolItemBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView toolItemDescription, @NonNull ImageView toolItemIcon,
      @NonNull TextView toolItemTitle) {
    // The constructor is private, so bind is the only way to get an instance. Every instance has
    // therefore passed bind's checks, and these final fields are set once and never change.
    this.rootView = rootView;
    this.toolItemDescription = toolItemDescription;
    this.toolItemIcon = toolItemIcon;
    this.toolItemTitle = toolItemTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutToolItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutToolItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps root as the card itself, which bind must
    // receive.
    View root = inflater.inflate(R.layout.layout_tool_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutToolItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Example: if the layout lacks toolItemIcon but has the other two, the description is found
      // and the icon lookup returns null. The break then skips the title, and the message names
      // toolItemIcon.
      id = R.id.toolItemDescription;
      TextView toolItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (toolItemDescription == null) {
        break missingId;
      }

      id = R.id.toolItemIcon;
      ImageView toolItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (toolItemIcon == null) {
        break missingId;
      }

      id = R.id.toolItemTitle;
      TextView toolItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolItemTitle == null) {
        break missingId;
      }

      return new LayoutToolItemBinding((MaterialCardView) rootView, toolItemDescription,
          toolItemIcon, toolItemTitle);
    }
    // getResourceName resolves the int held in id back to its resource name, so the exception text
    // names the layout's ID rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
