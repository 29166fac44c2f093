/*
 * Wraps the inflated item_coin_record layout, whose root is a LinearLayout, with typed references
 * to four TextView children. The inflate overloads inflate the layout without attaching it, add it
 * to the parent if asked, and hand the root to bind. bind looks up each child by ID in a fixed
 * order and either builds the binding or throws for the first ID it cannot find.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class ItemCoinRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView recordAmountView;

  @NonNull
  public final TextView recordDescriptionView;

  @NonNull
  public final TextView recordTimeView;

  @NonNull
  public final TextView recordTypeView;

  private ItemCoinRecordBinding(@NonNull LinearLayout rootView, @NonNull TextView recordAmountView,
      @NonNull TextView recordDescriptionView, @NonNull TextView recordTimeView,
      @NonNull TextView recordTypeView) {
    this.rootView = rootView;
    this.recordAmountView = recordAmountView;
    this.recordDescriptionView = recordDescriptionView;
    this.recordTimeView = recordTimeView;
    this.recordTypeView = recordTypeView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCoinRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCoinRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the returned view is the layout root, not parent; if
    // attachToParent is true, parent must not be null for addView.
    View root = inflater.inflate(R.layout.item_coin_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCoinRecordBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its ID for the error message.
    int id;
    // Each failed lookup breaks out of this block with id still set to the view that failed. For
    // example, if only recordTimeView is absent, the amount and description checks pass, and the
    // message names recordTimeView.
    missingId: {
      id = R.id.recordAmountView;
      TextView recordAmountView = ViewBindings.findChildViewById(rootView, id);
      if (recordAmountView == null) {
        break missingId;
      }

      id = R.id.recordDescriptionView;
      TextView recordDescriptionView = ViewBindings.findChildViewById(rootView, id);
      if (recordDescriptionView == null) {
        break missingId;
      }

      id = R.id.recordTimeView;
      TextView recordTimeView = ViewBindings.findChildViewById(rootView, id);
      if (recordTimeView == null) {
        break missingId;
      }

      id = R.id.recordTypeView;
      TextView recordTypeView = ViewBindings.findChildViewById(rootView, id);
      if (recordTypeView == null) {
        break missingId;
      }

      // This line is reached only when all four lookups succeed; the cast throws
      // ClassCastException if the root is not a LinearLayout.
      return new ItemCoinRecordBinding((LinearLayout) rootView, recordAmountView,
          recordDescriptionView, recordTimeView, recordTypeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
