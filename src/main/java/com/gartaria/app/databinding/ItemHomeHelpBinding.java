/*
 * Collects the five child views of an item_home_help card: four TextViews and one ImageView under
 * a MaterialCardView root. Inflation always happens detached, and any attach is done afterward
 * with addView, so the object bound is the card itself. bind checks each child id in turn and
 * builds the instance only after all five are found. On the first null lookup, bind stops and
 * throws a NullPointerException whose message carries the resource name of that id. After
 * construction the fields never change.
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

public final class ItemHomeHelpBinding implements ViewBinding {
  /**
   * Exposed through getRoot under its concrete MaterialCardView type, so callers need no cast.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView homeHelpItemAction;

  @NonNull
  public final TextView homeHelpItemDelay;

  @NonNull
  public final TextView homeHelpItemDescription;

  /**
   * The only child that is not a TextView; bind looks it up fourth, after the three text views
   * that precede it.
   */
  @NonNull
  public final ImageView homeHelpItemIcon;

  @NonNull
  public final TextView homeHelpItemTitle;

  /**
   * Only bind calls this, so every argument has already been checked for null.
   */
  private ItemHomeHelpBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView homeHelpItemAction, @NonNull TextView homeHelpItemDelay,
      @NonNull TextView homeHelpItemDescription, @NonNull ImageView homeHelpItemIcon,
      @NonNull TextView homeHelpItemTitle) {
    this.rootView = rootView;
    this.homeHelpItemAction = homeHelpItemAction;
    this.homeHelpItemDelay = homeHelpItemDelay;
    this.homeHelpItemDescription = homeHelpItemDescription;
    this.homeHelpItemIcon = homeHelpItemIcon;
    this.homeHelpItemTitle = homeHelpItemTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument form with no parent, so the root is returned unattached and without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing true here would make the inflater return the parent, so attaching is deferred to the
    // branch below.
    View root = inflater.inflate(R.layout.item_home_help, parent, false);
    if (attachToParent) {
      // Dereferences parent, so attachToParent true must come with a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeHelpBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.homeHelpItemAction;
      // The order of these lookups fixes which id is named when more than one view is missing.
      TextView homeHelpItemAction = ViewBindings.findChildViewById(rootView, id);
      if (homeHelpItemAction == null) {
        break missingId;
      }

      id = R.id.homeHelpItemDelay;
      TextView homeHelpItemDelay = ViewBindings.findChildViewById(rootView, id);
      if (homeHelpItemDelay == null) {
        break missingId;
      }

      id = R.id.homeHelpItemDescription;
      TextView homeHelpItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (homeHelpItemDescription == null) {
        break missingId;
      }

      id = R.id.homeHelpItemIcon;
      ImageView homeHelpItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (homeHelpItemIcon == null) {
        break missingId;
      }

      id = R.id.homeHelpItemTitle;
      TextView homeHelpItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (homeHelpItemTitle == null) {
        break missingId;
      }

      // The constructor arguments follow the order of the fields, and the root cast happens only
      // after all five lookups succeed.
      return new ItemHomeHelpBinding((MaterialCardView) rootView, homeHelpItemAction,
          homeHelpItemDelay, homeHelpItemDescription, homeHelpItemIcon, homeHelpItemTitle);
    }
    // A missing icon is reported as "com.gartaria.app:id/homeHelpItemIcon".
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name is appended to the message with concat.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
