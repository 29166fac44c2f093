/*
 * Binds the activity_tools_modern layout: a header bar, a back image, a RecyclerView list and an
 * EditText search field under a root ConstraintLayout. inflate creates the tree and hands its root
 * to bind. bind finds four views by ID in order and builds the instance only when all are present;
 * otherwise it throws a NullPointerException naming the first missing ID. toolsRoot is the root
 * view itself, not a looked-up child.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class ActivityToolsModernBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout headerBar;

  @NonNull
  public final ImageView toolsBack;

  @NonNull
  public final RecyclerView toolsList;

  /**
   * Same object as rootView; both constructor arguments receive the one view that bind was given.
   */
  @NonNull
  public final ConstraintLayout toolsRoot;

  @NonNull
  public final EditText toolsSearchInput;

  private ActivityToolsModernBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout headerBar, @NonNull ImageView toolsBack,
      @NonNull RecyclerView toolsList, @NonNull ConstraintLayout toolsRoot,
      @NonNull EditText toolsSearchInput) {
    this.rootView = rootView;
    this.headerBar = headerBar;
    this.toolsBack = toolsBack;
    this.toolsList = toolsList;
    this.toolsRoot = toolsRoot;
    this.toolsSearchInput = toolsSearchInput;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityToolsModernBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityToolsModernBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is given it only supplies layout params here; addView below does the attaching,
    // so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_tools_modern, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityToolsModernBinding bind(@NonNull View rootView) {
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

      id = R.id.toolsList;
      RecyclerView toolsList = ViewBindings.findChildViewById(rootView, id);
      if (toolsList == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, so it sets no id. At this point id still holds
      // R.id.toolsList, but the next line overwrites it before any further break can happen.
      ConstraintLayout toolsRoot = (ConstraintLayout) rootView;

      id = R.id.toolsSearchInput;
      EditText toolsSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (toolsSearchInput == null) {
        break missingId;
      }

      return new ActivityToolsModernBinding((ConstraintLayout) rootView, headerBar, toolsBack,
          toolsList, toolsRoot, toolsSearchInput);
    }
    // For example, if toolsSearchInput is absent, id ends at R.id.toolsSearchInput and its full
    // resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
