/*
 * Binds the custom_bottom_nav layout, a LinearLayout root with three ImageView items, into a
 * holder whose fields navItem0 to navItem2 follow the item ids. Callers use inflate, which calls
 * bind on the new view, or call bind directly on an existing tree.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class CustomBottomNavBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView navItem0;

  @NonNull
  public final ImageView navItem1;

  @NonNull
  public final ImageView navItem2;

  private CustomBottomNavBinding(@NonNull LinearLayout rootView, @NonNull ImageView navItem0,
      @NonNull ImageView navItem1, @NonNull ImageView navItem2) {
    this.rootView = rootView;
    this.navItem0 = navItem0;
    this.navItem1 = navItem1;
    this.navItem2 = navItem2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomBottomNavBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomBottomNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The final false keeps the inflater from attaching, so root is the inflated LinearLayout and
    // not the parent it would otherwise return.
    View root = inflater.inflate(R.layout.custom_bottom_nav, parent, false);
    if (attachToParent) {
      // Only reached with attachToParent true; a null parent in that case throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomBottomNavBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.nav_item_0;
      ImageView navItem0 = ViewBindings.findChildViewById(rootView, id);
      if (navItem0 == null) {
        break missingId;
      }

      id = R.id.nav_item_1;
      ImageView navItem1 = ViewBindings.findChildViewById(rootView, id);
      if (navItem1 == null) {
        break missingId;
      }

      id = R.id.nav_item_2;
      ImageView navItem2 = ViewBindings.findChildViewById(rootView, id);
      if (navItem2 == null) {
        break missingId;
      }

      return new CustomBottomNavBinding((LinearLayout) rootView, navItem0, navItem1, navItem2);
    }
    // The message is built from the resource name of whichever nav item id was last assigned
    // before the break, such as the entry for nav_item_2 when the first two were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
