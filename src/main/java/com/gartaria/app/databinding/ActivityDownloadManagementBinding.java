/*
 * Binds the download management layout, whose CoordinatorLayout root holds one
 * FragmentContainerView. inflate creates the tree and calls bind. bind looks up that single
 * container and throws NullPointerException naming its ID when it is absent.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class ActivityDownloadManagementBinding implements ViewBinding {
  /**
   * getRoot returns this as a CoordinatorLayout rather than the plain View declared by
   * ViewBinding.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FragmentContainerView downloadContainer;

  private ActivityDownloadManagementBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FragmentContainerView downloadContainer) {
    this.rootView = rootView;
    this.downloadContainer = downloadContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDownloadManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root, which bind requires; addView
    // below attaches it when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_download_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDownloadManagementBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    // With only one lookup, a break always leaves id at R.id.downloadContainer, so that is the
    // only name the exception can report.
    missingId: {
      id = R.id.downloadContainer;
      FragmentContainerView downloadContainer = ViewBindings.findChildViewById(rootView, id);
      if (downloadContainer == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's root is not a
      // CoordinatorLayout.
      return new ActivityDownloadManagementBinding((CoordinatorLayout) rootView, downloadContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
