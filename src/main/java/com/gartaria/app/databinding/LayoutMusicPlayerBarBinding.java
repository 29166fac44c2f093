/*
 * Wraps the music player bar layout so callers get typed views instead of looking them up. Both
 * inflate overloads build the view tree and pass it to bind, which finds the cover image and
 * returns a binding holding the root. The root FrameLayout is also the musicPlayerBubble field, so
 * both names refer to one view.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.gartaria.app.R;

public final class LayoutMusicPlayerBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout musicPlayerBubble;

  @NonNull
  public final ShapeableImageView musicPlayerCover;

  private LayoutMusicPlayerBarBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout musicPlayerBubble, @NonNull ShapeableImageView musicPlayerCover) {
    this.rootView = rootView;
    this.musicPlayerBubble = musicPlayerBubble;
    this.musicPlayerCover = musicPlayerCover;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMusicPlayerBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMusicPlayerBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false still lets parent supply layout params. It also keeps root as the inflated
    // layout rather than the parent, which inflate returns when it attaches. A true attachToParent
    // with a null parent throws in addView.
    View root = inflater.inflate(R.layout.layout_music_player_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMusicPlayerBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The bubble is the root itself, not a child, so no lookup can fail here. Only the cast can
      // fail, with ClassCastException if the root is not a FrameLayout.
      FrameLayout musicPlayerBubble = (FrameLayout) rootView;

      // id is assigned before the lookup so that, after a break, it still holds the ID of the view
      // that was not found.
      id = R.id.musicPlayerCover;
      ShapeableImageView musicPlayerCover = ViewBindings.findChildViewById(rootView, id);
      if (musicPlayerCover == null) {
        break missingId;
      }

      return new LayoutMusicPlayerBarBinding((FrameLayout) rootView, musicPlayerBubble,
          musicPlayerCover);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
