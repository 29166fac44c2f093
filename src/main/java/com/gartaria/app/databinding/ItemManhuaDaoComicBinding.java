/*
 * Wraps the R.layout.item_manhua_dao_comic tree, whose root is a MaterialCardView, and exposes its
 * cover image and two text views as final fields. The inflate overloads create the views and then
 * call bind. bind looks up the three children by id and either returns a complete instance or
 * throws a NullPointerException that names the first id it could not find.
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

public final class ItemManhuaDaoComicBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView manhuaComicCover;

  @NonNull
  public final TextView manhuaComicTitle;

  @NonNull
  public final TextView manhuaComicUpText;

  private ItemManhuaDaoComicBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView manhuaComicCover, @NonNull TextView manhuaComicTitle,
      @NonNull TextView manhuaComicUpText) {
    this.rootView = rootView;
    this.manhuaComicCover = manhuaComicCover;
    this.manhuaComicTitle = manhuaComicTitle;
    this.manhuaComicUpText = manhuaComicUpText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemManhuaDaoComicBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false yields a root that is not attached to any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemManhuaDaoComicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here. Attaching happens below, and only when
    // requested; a true flag with a null parent fails in addView.
    View root = inflater.inflate(R.layout.item_manhua_dao_comic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemManhuaDaoComicBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves the failing id in place for the error
    // message. Order: cover, then title, then the text under manhuaComicUpText.
    missingId: {
      id = R.id.manhuaComicCover;
      ImageView manhuaComicCover = ViewBindings.findChildViewById(rootView, id);
      if (manhuaComicCover == null) {
        break missingId;
      }

      id = R.id.manhuaComicTitle;
      TextView manhuaComicTitle = ViewBindings.findChildViewById(rootView, id);
      if (manhuaComicTitle == null) {
        break missingId;
      }

      id = R.id.manhuaComicUpText;
      TextView manhuaComicUpText = ViewBindings.findChildViewById(rootView, id);
      if (manhuaComicUpText == null) {
        break missingId;
      }

      // A root that is not a MaterialCardView fails here with ClassCastException.
      return new ItemManhuaDaoComicBinding((MaterialCardView) rootView, manhuaComicCover,
          manhuaComicTitle, manhuaComicUpText);
    }
    // Converts the id left by the break into a readable resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
