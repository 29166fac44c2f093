/*
 * Wraps the item_music_lyric_line layout, a LinearLayout holding one text view, so callers get
 * that text view as a typed field. inflate creates the tree and bind resolves the single child,
 * throwing if it is absent.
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

public final class ItemMusicLyricLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lyricLineText;

  private ItemMusicLyricLineBinding(@NonNull LinearLayout rootView,
      @NonNull TextView lyricLineText) {
    this.rootView = rootView;
    this.lyricLineText = lyricLineText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicLyricLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicLyricLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root that bind
    // expects; addView afterwards requires a non-null parent.
    View root = inflater.inflate(R.layout.item_music_lyric_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicLyricLineBinding bind(@NonNull View rootView) {
    int id = R.id.lyricLineText;
    TextView lyricLineText = ViewBindings.findChildViewById(rootView, id);
    // With only one child to find, the error is raised inline instead of through a labeled block,
    // still naming the missing id.
    if (lyricLineText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ItemMusicLyricLineBinding((LinearLayout) rootView, lyricLineText);
  }
}
