/*
 * Binds the item_music_tag_header layout, whose entire tree is a single TextView, so the root and
 * musicTagHeaderTitle are one and the same view. inflate builds the view and calls bind, which
 * does no id lookups at all: it only checks for null and casts.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.gartaria.app.R;

public final class ItemMusicTagHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView musicTagHeaderTitle;

  private ItemMusicTagHeaderBinding(@NonNull TextView rootView,
      @NonNull TextView musicTagHeaderTitle) {
    this.rootView = rootView;
    this.musicTagHeaderTitle = musicTagHeaderTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicTagHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicTagHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the TextView itself, which the cast in bind depends on.
    View root = inflater.inflate(R.layout.item_music_tag_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicTagHeaderBinding bind(@NonNull View rootView) {
    // With no child lookups, this check is the only validation; a null root fails here with the
    // message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The title is the root itself, and a root that is not a TextView throws ClassCastException
    // here.
    TextView musicTagHeaderTitle = (TextView) rootView;

    return new ItemMusicTagHeaderBinding((TextView) rootView, musicTagHeaderTitle);
  }
}
