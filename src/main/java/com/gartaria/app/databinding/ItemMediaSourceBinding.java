/*
 * Wraps the R.layout.item_media_source tree, whose MaterialCardView root also serves as the
 * mediaSourceCard field, and two text views found by id. The inflate overloads produce the tree
 * and pass it to bind. bind takes the card from the root without a lookup, then finds
 * mediaSourceName and mediaSourceRemark. It throws a NullPointerException naming the first of
 * those two ids that is missing.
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

public final class ItemMediaSourceBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Holds the same object as rootView, because bind fills it from the root itself.
   */
  @NonNull
  public final MaterialCardView mediaSourceCard;

  @NonNull
  public final TextView mediaSourceName;

  @NonNull
  public final TextView mediaSourceRemark;

  private ItemMediaSourceBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView mediaSourceCard, @NonNull TextView mediaSourceName,
      @NonNull TextView mediaSourceRemark) {
    this.rootView = rootView;
    this.mediaSourceCard = mediaSourceCard;
    this.mediaSourceName = mediaSourceName;
    this.mediaSourceRemark = mediaSourceRemark;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMediaSourceBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached card with no layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMediaSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout parameters come from parent when one is given. Attaching happens only on request, and
    // a requested attach with a null parent throws in addView.
    View root = inflater.inflate(R.layout.item_media_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMediaSourceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The card is the root view itself, so no lookup is needed; the cast throws
      // ClassCastException if the root is some other type.
      MaterialCardView mediaSourceCard = (MaterialCardView) rootView;

      // From here, id is set before each lookup so that a break leaves the failing id for the
      // message.
      id = R.id.mediaSourceName;
      TextView mediaSourceName = ViewBindings.findChildViewById(rootView, id);
      if (mediaSourceName == null) {
        break missingId;
      }

      id = R.id.mediaSourceRemark;
      TextView mediaSourceRemark = ViewBindings.findChildViewById(rootView, id);
      if (mediaSourceRemark == null) {
        break missingId;
      }

      return new ItemMediaSourceBinding((MaterialCardView) rootView, mediaSourceCard,
          mediaSourceName, mediaSourceRemark);
    }
    // Reached only when one of the two text views is missing; the resource name identifies which
    // one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
