/*
 * Gives typed access to a tool category section: a LinearLayout root holding a title, a
 * description, an icon and a LinearLayout named toolItemsContainer. inflate builds the tree,
 * optionally adds it to a parent and hands it to bind. bind checks all four children before
 * casting the root. Any absent child stops binding with a NullPointerException that names it, so
 * every field of a built binding is non-null.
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

public final class LayoutToolCategorySectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView toolCategoryDescription;

  @NonNull
  public final ImageView toolCategoryIcon;

  @NonNull
  public final TextView toolCategoryTitle;

  @NonNull
  public final LinearLayout toolItemsContainer;

  private LayoutToolCategorySectionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView toolCategoryDescription, @NonNull ImageView toolCategoryIcon,
      @NonNull TextView toolCategoryTitle, @NonNull LinearLayout toolItemsContainer) {
    this.rootView = rootView;
    this.toolCategoryDescription = toolCategoryDescription;
    this.toolCategoryIcon = toolCategoryIcon;
    this.toolCategoryTitle = toolCategoryTitle;
    this.toolItemsContainer = toolItemsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutToolCategorySectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes get no parent to be resolved against. The
    // caller must supply layout params when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutToolCategorySectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_tool_category_section, parent, false);
    // attachToParent true with a null parent fails here with a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutToolCategorySectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups go description, icon, title, container. The first null ends the block, so later
      // IDs are never checked and only one missing view is reported even when several are absent.
      id = R.id.toolCategoryDescription;
      TextView toolCategoryDescription = ViewBindings.findChildViewById(rootView, id);
      if (toolCategoryDescription == null) {
        break missingId;
      }

      id = R.id.toolCategoryIcon;
      ImageView toolCategoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (toolCategoryIcon == null) {
        break missingId;
      }

      id = R.id.toolCategoryTitle;
      TextView toolCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolCategoryTitle == null) {
        break missingId;
      }

      id = R.id.toolItemsContainer;
      LinearLayout toolItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolItemsContainer == null) {
        break missingId;
      }

      // The root is cast only after every child is found. A root of the wrong type therefore
      // surfaces as a ClassCastException, not a missing-view error.
      return new LayoutToolCategorySectionBinding((LinearLayout) rootView,
          toolCategoryDescription, toolCategoryIcon, toolCategoryTitle, toolItemsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
