/*
 * Holds the four child views of an item_kuaikan_manga_history row under a LinearLayout root: a
 * cover ImageView and three TextViews. Both inflate overloads inflate the row detached, attach it
 * to the parent only on request, and then call bind. bind checks cover, subtitle, timestamp and
 * title in that order, and returns a binding only if all four are present. The first missing id
 * stops the check and becomes a NullPointerException naming that id.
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

public final class ItemKuaikanMangaHistoryBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a LinearLayout; bind casts the inflated root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView historyCover;

  @NonNull
  public final TextView historySubtitle;

  @NonNull
  public final TextView historyTimestamp;

  @NonNull
  public final TextView historyTitle;

  /**
   * Only bind calls this private constructor, and by then each view has been checked for null.
   */
  private ItemKuaikanMangaHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView historyCover, @NonNull TextView historySubtitle,
      @NonNull TextView historyTimestamp, @NonNull TextView historyTitle) {
    this.rootView = rootView;
    this.historyCover = historyCover;
    this.historySubtitle = historySubtitle;
    this.historyTimestamp = historyTimestamp;
    this.historyTitle = historyTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemKuaikanMangaHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a root with no parent, so no parent-derived layout params are applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemKuaikanMangaHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that root is the row itself; with true the inflater would return the
    // parent.
    View root = inflater.inflate(R.layout.item_kuaikan_manga_history, parent, false);
    // Attaching calls addView on parent, so parent must be non-null in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemKuaikanMangaHistoryBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.historyCover;
      // Because the cover is checked first, it is reported ahead of any missing text views.
      ImageView historyCover = ViewBindings.findChildViewById(rootView, id);
      if (historyCover == null) {
        break missingId;
      }

      id = R.id.historySubtitle;
      TextView historySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (historySubtitle == null) {
        break missingId;
      }

      id = R.id.historyTimestamp;
      TextView historyTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (historyTimestamp == null) {
        break missingId;
      }

      id = R.id.historyTitle;
      TextView historyTitle = ViewBindings.findChildViewById(rootView, id);
      if (historyTitle == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a root of the wrong class surfaces
      // as ClassCastException.
      return new ItemKuaikanMangaHistoryBinding((LinearLayout) rootView, historyCover,
          historySubtitle, historyTimestamp, historyTitle);
    }
    // A missing timestamp view gives "com.gartaria.app:id/historyTimestamp".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
