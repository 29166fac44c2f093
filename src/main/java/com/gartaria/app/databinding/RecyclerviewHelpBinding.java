/*
 * Binds a help list row: a MaterialCardView root holding three text views, introduce, title and
 * type. bind checks them in that order and builds the binding from the views it finds. inflate
 * only creates the tree first. No child is optional, so a layout lacking one fails at bind time,
 * not later when the field is read.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class RecyclerviewHelpBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView introduce;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView type;

  private RecyclerviewHelpBinding(@NonNull MaterialCardView rootView, @NonNull TextView introduce,
      @NonNull TextView title, @NonNull TextView type) {
    this.rootView = rootView;
    this.introduce = introduce;
    this.title = title;
    this.type = type;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps root as the card that bind casts. Attaching is left to the
    // following addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.recyclerview_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHelpBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The first null among introduce, title and type ends the block with id still set to that
      // view's ID.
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

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      return new RecyclerviewHelpBinding((MaterialCardView) rootView, introduce, title, type);
    }
    // The resource name from getResourceName is appended to the message, for example naming type
    // if only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
