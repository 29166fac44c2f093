/*
 * Binds the R.layout.item_media_user_source tree, rooted at a MaterialCardView, to final fields
 * for a delete button and two text views. The inflate overloads create the views and hand them to
 * bind. bind resolves userSourceDelete, userSourceName and userSourceUrl in that order. A complete
 * set yields an instance; the first missing id yields a NullPointerException with that id's
 * resource name.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class ItemMediaUserSourceBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton userSourceDelete;

  @NonNull
  public final TextView userSourceName;

  @NonNull
  public final TextView userSourceUrl;

  private ItemMediaUserSourceBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton userSourceDelete, @NonNull TextView userSourceName,
      @NonNull TextView userSourceUrl) {
    this.rootView = rootView;
    this.userSourceDelete = userSourceDelete;
    this.userSourceName = userSourceName;
    this.userSourceUrl = userSourceUrl;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMediaUserSourceBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and false, so the result is a detached card.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMediaUserSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout parameters. Attaching is done separately, and
    // attachToParent true with a null parent throws NullPointerException in addView.
    View root = inflater.inflate(R.layout.item_media_user_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMediaUserSourceBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so a null result breaks out with the exact id that was
    // not found.
    missingId: {
      id = R.id.userSourceDelete;
      // The result is typed as MaterialButton, so the view under this id is expected to be one.
      MaterialButton userSourceDelete = ViewBindings.findChildViewById(rootView, id);
      if (userSourceDelete == null) {
        break missingId;
      }

      id = R.id.userSourceName;
      TextView userSourceName = ViewBindings.findChildViewById(rootView, id);
      if (userSourceName == null) {
        break missingId;
      }

      id = R.id.userSourceUrl;
      TextView userSourceUrl = ViewBindings.findChildViewById(rootView, id);
      if (userSourceUrl == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if it is not a MaterialCardView.
      return new ItemMediaUserSourceBinding((MaterialCardView) rootView, userSourceDelete,
          userSourceName, userSourceUrl);
    }
    // Turns the id left by the break into a resource name so the exception names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
