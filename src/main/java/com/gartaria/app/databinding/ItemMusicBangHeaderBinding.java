/*
 * Binds the R.layout.item_music_bang_header layout, whose root is a single TextView exposed both
 * as the root and as musicBangHeaderTitle. There are no children, so bind looks nothing up; it
 * only checks for null and casts the root.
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

public final class ItemMusicBangHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView musicBangHeaderTitle;

  private ItemMusicBangHeaderBinding(@NonNull TextView rootView,
      @NonNull TextView musicBangHeaderTitle) {
    // rootView and musicBangHeaderTitle are always the same TextView object.
    this.rootView = rootView;
    this.musicBangHeaderTitle = musicBangHeaderTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicBangHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicBangHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout parameters. attachToParent true with a null parent throws
    // NullPointerException in addView.
    View root = inflater.inflate(R.layout.item_music_bang_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicBangHeaderBinding bind(@NonNull View rootView) {
    // With no child lookups, this null check is the only failure path apart from the cast, and the
    // message is "rootView" rather than a resource name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a TextView.
    TextView musicBangHeaderTitle = (TextView) rootView;

    return new ItemMusicBangHeaderBinding((TextView) rootView, musicBangHeaderTitle);
  }
}
