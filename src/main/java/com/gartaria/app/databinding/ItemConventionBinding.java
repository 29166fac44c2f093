/*
 * Wraps one inflated item_convention view tree. It exposes the root ConstraintLayout and six child
 * views as final fields, so callers reach them without further lookups. Both inflate methods end
 * in bind, which looks up every child by id in a fixed order and builds the object only when all
 * six are found. A missing child stops the walk and becomes a NullPointerException naming that id,
 * so a layout that drops or renames a view fails on the first bind instead of later at use. Each
 * field is set once in the private constructor and never changes.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class ItemConventionBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; it is typed as ConstraintLayout because bind casts
   * the root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout conventionItemAddress;

  @NonNull
  public final TextView conventionItemAddressText;

  @NonNull
  public final TextView conventionItemLocation;

  @NonNull
  public final TextView conventionItemName;

  @NonNull
  public final TextView conventionItemTag;

  @NonNull
  public final TextView conventionItemTime;

  /**
   * Private, so instances come only from bind, after every child lookup has returned non-null.
   */
  private ItemConventionBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout conventionItemAddress, @NonNull TextView conventionItemAddressText,
      @NonNull TextView conventionItemLocation, @NonNull TextView conventionItemName,
      @NonNull TextView conventionItemTag, @NonNull TextView conventionItemTime) {
    this.rootView = rootView;
    this.conventionItemAddress = conventionItemAddress;
    this.conventionItemAddressText = conventionItemAddressText;
    this.conventionItemLocation = conventionItemLocation;
    this.conventionItemName = conventionItemName;
    this.conventionItemTag = conventionItemTag;
    this.conventionItemTime = conventionItemTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the caller gets a detached root and must add it to a
   * container itself.
   */
  @NonNull
  public static ItemConventionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConventionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed to the inflater: with attach set to true it would return the parent
    // instead of the item root, and bind would then search the wrong view. A non-null parent here
    // only supplies layout params for the root.
    View root = inflater.inflate(R.layout.item_convention, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConventionBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.conventionItemAddress;
      // Lookups run in this fixed order, so when several views are missing only the first in this
      // order is reported.
      LinearLayout conventionItemAddress = ViewBindings.findChildViewById(rootView, id);
      if (conventionItemAddress == null) {
        break missingId;
      }

      id = R.id.conventionItemAddressText;
      TextView conventionItemAddressText = ViewBindings.findChildViewById(rootView, id);
      if (conventionItemAddressText == null) {
        break missingId;
      }

      id = R.id.conventionItemLocation;
      TextView conventionItemLocation = ViewBindings.findChildViewById(rootView, id);
      if (conventionItemLocation == null) {
        break missingId;
      }

      id = R.id.conventionItemName;
      TextView conventionItemName = ViewBindings.findChildViewById(rootView, id);
      if (conventionItemName == null) {
        break missingId;
      }

      id = R.id.conventionItemTag;
      TextView conventionItemTag = ViewBindings.findChildViewById(rootView, id);
      if (conventionItemTag == null) {
        break missingId;
      }

      id = R.id.conventionItemTime;
      TextView conventionItemTime = ViewBindings.findChildViewById(rootView, id);
      if (conventionItemTime == null) {
        break missingId;
      }

      // The cast runs only after all six lookups succeed; a root of another class throws
      // ClassCastException rather than the missing-id error.
      return new ItemConventionBinding((ConstraintLayout) rootView, conventionItemAddress,
          conventionItemAddressText, conventionItemLocation, conventionItemName, conventionItemTag,
          conventionItemTime);
    }
    // Yields "package:type/entry", for example "com.gartaria.app:id/conventionItemTag".
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, with id still holding the view id whose lookup returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
