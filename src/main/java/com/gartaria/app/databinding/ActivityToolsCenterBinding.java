/*
 * Binds the activity_tools_center layout. inflate builds the view tree, and bind resolves the
 * header bar, back image and content frame by ID, throwing a NullPointerException that names the
 * first one missing. The root ConstraintLayout is exposed twice: privately through getRoot and
 * publicly as toolsRoot.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class ActivityToolsCenterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout headerBar;

  @NonNull
  public final ImageView toolsBack;

  @NonNull
  public final FrameLayout toolsContent;

  /**
   * Same object as the root returned by getRoot; bind takes it from the root itself rather than
   * searching for it.
   */
  @NonNull
  public final ConstraintLayout toolsRoot;

  private ActivityToolsCenterBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout headerBar, @NonNull ImageView toolsBack,
      @NonNull FrameLayout toolsContent, @NonNull ConstraintLayout toolsRoot) {
    this.rootView = rootView;
    this.headerBar = headerBar;
    this.toolsBack = toolsBack;
    this.toolsContent = toolsContent;
    this.toolsRoot = toolsRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityToolsCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityToolsCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; if attaching is asked for, it happens through addView on
    // parent, which must then be non-null.
    View root = inflater.inflate(R.layout.activity_tools_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityToolsCenterBinding bind(@NonNull View rootView) {
    // Records each ID before its lookup, so the failure path below can name the one that returned
    // null.
    int id;
    missingId: {
      id = R.id.headerBar;
      LinearLayout headerBar = ViewBindings.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.toolsBack;
      ImageView toolsBack = ViewBindings.findChildViewById(rootView, id);
      if (toolsBack == null) {
        break missingId;
      }

      id = R.id.toolsContent;
      FrameLayout toolsContent = ViewBindings.findChildViewById(rootView, id);
      if (toolsContent == null) {
        break missingId;
      }

      // No lookup and no null check here, so this step can never be reported as missing; it can
      // only fail with ClassCastException if rootView is not a ConstraintLayout.
      ConstraintLayout toolsRoot = (ConstraintLayout) rootView;

      return new ActivityToolsCenterBinding((ConstraintLayout) rootView, headerBar, toolsBack,
          toolsContent, toolsRoot);
    }
    // For example, a layout without toolsContent passes the first two lookups and throws with the
    // resource name for toolsContent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
