/*
 * Binds the media source manager layout to five typed child views under a CoordinatorLayout root.
 * inflate builds the layout, optionally adds it to a parent, and then calls bind. bind looks up
 * each child id in a fixed order and either returns a complete binding or throws, naming the first
 * id it could not find.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gartaria.app.R;

public final class ActivityMediaSourceManagerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton mediaSourceManagerAdd;

  @NonNull
  public final TextView mediaSourceManagerEmpty;

  @NonNull
  public final TextView mediaSourceManagerHint;

  @NonNull
  public final RecyclerView mediaSourceManagerList;

  @NonNull
  public final MaterialToolbar mediaSourceManagerToolbar;

  /**
   * Private, so bind is the only way in; bind calls it only after all five lookups have returned
   * views.
   */
  private ActivityMediaSourceManagerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton mediaSourceManagerAdd,
      @NonNull TextView mediaSourceManagerEmpty, @NonNull TextView mediaSourceManagerHint,
      @NonNull RecyclerView mediaSourceManagerList,
      @NonNull MaterialToolbar mediaSourceManagerToolbar) {
    this.rootView = rootView;
    this.mediaSourceManagerAdd = mediaSourceManagerAdd;
    this.mediaSourceManagerEmpty = mediaSourceManagerEmpty;
    this.mediaSourceManagerHint = mediaSourceManagerHint;
    this.mediaSourceManagerList = mediaSourceManagerList;
    this.mediaSourceManagerToolbar = mediaSourceManagerToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMediaSourceManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMediaSourceManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the parent, when given, only supplies layout params; when
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_media_source_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMediaSourceManagerBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id for the error message.
    int id;
    missingId: {
      // Each lookup searches only the children of rootView, so an id on the root itself would not
      // match.
      id = R.id.mediaSourceManagerAdd;
      FloatingActionButton mediaSourceManagerAdd = ViewBindings.findChildViewById(rootView, id);
      if (mediaSourceManagerAdd == null) {
        break missingId;
      }

      id = R.id.mediaSourceManagerEmpty;
      TextView mediaSourceManagerEmpty = ViewBindings.findChildViewById(rootView, id);
      if (mediaSourceManagerEmpty == null) {
        break missingId;
      }

      id = R.id.mediaSourceManagerHint;
      TextView mediaSourceManagerHint = ViewBindings.findChildViewById(rootView, id);
      if (mediaSourceManagerHint == null) {
        break missingId;
      }

      id = R.id.mediaSourceManagerList;
      RecyclerView mediaSourceManagerList = ViewBindings.findChildViewById(rootView, id);
      if (mediaSourceManagerList == null) {
        break missingId;
      }

      id = R.id.mediaSourceManagerToolbar;
      MaterialToolbar mediaSourceManagerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mediaSourceManagerToolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CoordinatorLayout and throws
      // ClassCastException otherwise; it runs only after every child is found.
      return new ActivityMediaSourceManagerBinding((CoordinatorLayout) rootView,
          mediaSourceManagerAdd, mediaSourceManagerEmpty, mediaSourceManagerHint,
          mediaSourceManagerList, mediaSourceManagerToolbar);
    }
    // Converts the id of the last failed lookup into its full resource name; this throws
    // Resources.NotFoundException for an id these resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
