/*
 * Wraps the inflated item_comic_history layout, whose root is a LinearLayout, with typed
 * references to three TextViews and a cover ImageView. inflate passes the detached root to bind.
 * bind looks up chapter title, comic title, cover and timestamp in that order, and either builds
 * the binding or throws for the first one it cannot find.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class ItemComicHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView historyChapterTitle;

  @NonNull
  public final TextView historyComicTitle;

  @NonNull
  public final ImageView historyCover;

  @NonNull
  public final TextView historyTimestamp;

  /**
   * The constructor is private, so bind is its only caller. The chapter and comic title parameters
   * are both TextViews placed side by side, so swapping them would compile but mix up the fields.
   */
  private ItemComicHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView historyChapterTitle, @NonNull TextView historyComicTitle,
      @NonNull ImageView historyCover, @NonNull TextView historyTimestamp) {
    this.rootView = rootView;
    this.historyChapterTitle = historyChapterTitle;
    this.historyComicTitle = historyComicTitle;
    this.historyCover = historyCover;
    this.historyTimestamp = historyTimestamp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemComicHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemComicHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that bind receives the LinearLayout root rather than parent; when
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.item_comic_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemComicHistoryBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its ID for the error message.
    int id;
    // A break leaves id at the view that failed. For example, if historyCover is absent, both
    // titles are found first and the message names historyCover, while historyTimestamp is never
    // searched.
    missingId: {
      id = R.id.historyChapterTitle;
      TextView historyChapterTitle = ViewBindings.findChildViewById(rootView, id);
      if (historyChapterTitle == null) {
        break missingId;
      }

      id = R.id.historyComicTitle;
      TextView historyComicTitle = ViewBindings.findChildViewById(rootView, id);
      if (historyComicTitle == null) {
        break missingId;
      }

      id = R.id.historyCover;
      ImageView historyCover = ViewBindings.findChildViewById(rootView, id);
      if (historyCover == null) {
        break missingId;
      }

      id = R.id.historyTimestamp;
      TextView historyTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (historyTimestamp == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ItemComicHistoryBinding((LinearLayout) rootView, historyChapterTitle,
          historyComicTitle, historyCover, historyTimestamp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
