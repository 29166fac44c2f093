/*
 * Binds the item_kuaikan_manga_result card: a MaterialCardView root with two TextViews, an index
 * and a title. inflate builds the view tree detached, attaches it on request, and passes the root
 * to bind. bind finds resultIndex first and then resultTitle, and builds the binding only when
 * both are present. Otherwise it throws a NullPointerException with the resource name of the first
 * missing id.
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

public final class ItemKuaikanMangaResultBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView resultIndex;

  @NonNull
  public final TextView resultTitle;

  private ItemKuaikanMangaResultBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView resultIndex, @NonNull TextView resultTitle) {
    this.rootView = rootView;
    this.resultIndex = resultIndex;
    this.resultTitle = resultTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemKuaikanMangaResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a root with no parent, which the caller must attach itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemKuaikanMangaResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root, so that bind receives the card and not the parent.
    View root = inflater.inflate(R.layout.item_kuaikan_manga_result, parent, false);
    // When attaching, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemKuaikanMangaResultBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.resultIndex;
      // If both children are missing, the index is checked first and so it is the one reported.
      TextView resultIndex = ViewBindings.findChildViewById(rootView, id);
      if (resultIndex == null) {
        break missingId;
      }

      id = R.id.resultTitle;
      TextView resultTitle = ViewBindings.findChildViewById(rootView, id);
      if (resultTitle == null) {
        break missingId;
      }

      // The card cast happens only after both lookups succeed; a root of another class throws
      // ClassCastException.
      return new ItemKuaikanMangaResultBinding((MaterialCardView) rootView, resultIndex,
          resultTitle);
    }
    // For example, this gives "com.gartaria.app:id/resultTitle" when the title view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Only a failed lookup reaches this point, with id still set to the view that could not be
    // found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
