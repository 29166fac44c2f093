/*
 * Binds the activity_app_collection layout, whose only required child is the FrameLayout
 * app_collection_container, under a ConstraintLayout root. inflate builds the layout and calls
 * bind, which looks that child up and throws a NullPointerException naming its id when it is
 * absent.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class ActivityAppCollectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout appCollectionContainer;

  private ActivityAppCollectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout appCollectionContainer) {
    this.rootView = rootView;
    this.appCollectionContainer = appCollectionContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_app_collection, parent, false);
    // A true attachToParent needs a non-null parent, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppCollectionBinding bind(@NonNull View rootView) {
    // With a single lookup there is no labeled block: the check below throws at once, naming this
    // id.
    int id = R.id.app_collection_container;
    FrameLayout appCollectionContainer = ViewBindings.findChildViewById(rootView, id);
    if (appCollectionContainer == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The root is cast, not looked up, so a root that is not a ConstraintLayout throws
    // ClassCastException here.
    return new ActivityAppCollectionBinding((ConstraintLayout) rootView, appCollectionContainer);
  }
}
