/*
 * Holds typed references for one download list row: a MaterialCardView root with an inner card, a
 * checkbox, an ImageView and three text views. bind looks up the six children in a fixed order.
 * Only when all are present does it cast the root and build the binding. The inflate overloads
 * differ only in whether a parent supplies layout params and receives the view.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class RecyclerviewDownloadBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * imgCard is a separate card found under the root, not the root itself. getRoot returns the
   * outer card.
   */
  @NonNull
  public final MaterialCardView imgCard;

  @NonNull
  public final TextView introduce;

  @NonNull
  public final CheckBox selectionCheckbox;

  @NonNull
  public final ImageView tb;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView type;

  private RecyclerviewDownloadBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView imgCard, @NonNull TextView introduce,
      @NonNull CheckBox selectionCheckbox, @NonNull ImageView tb, @NonNull TextView title,
      @NonNull TextView type) {
    this.rootView = rootView;
    this.imgCard = imgCard;
    this.introduce = introduce;
    this.selectionCheckbox = selectionCheckbox;
    this.tb = tb;
    this.title = title;
    this.type = type;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept detached here so the returned root is this row's card. Attaching, if asked, happens in
    // the next step through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.recyclerview_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewDownloadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Field names differ from resource IDs: img_card becomes imgCard and selection_checkbox
      // becomes selectionCheckbox. A search in the layout must use the underscore forms.
      id = R.id.img_card;
      MaterialCardView imgCard = ViewBindings.findChildViewById(rootView, id);
      if (imgCard == null) {
        break missingId;
      }

      id = R.id.introduce;
      TextView introduce = ViewBindings.findChildViewById(rootView, id);
      if (introduce == null) {
        break missingId;
      }

      id = R.id.selection_checkbox;
      CheckBox selectionCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (selectionCheckbox == null) {
        break missingId;
      }

      // As with every lookup, id is overwritten before the search, so a break at any step reports
      // exactly that step's ID.
      id = R.id.tb;
      ImageView tb = ViewBindings.findChildViewById(rootView, id);
      if (tb == null) {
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

      // All six children were found to reach this line. The binding then exposes seven non-null
      // views, counting the root.
      return new RecyclerviewDownloadBinding((MaterialCardView) rootView, imgCard, introduce,
          selectionCheckbox, tb, title, type);
    }
    // A missing child ends up here with a NullPointerException, not a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
