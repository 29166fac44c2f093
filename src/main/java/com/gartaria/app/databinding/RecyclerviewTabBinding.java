/*
 * Binds a tab row: a ConstraintLayout root containing one TextView under the resource ID id,
 * exposed as the field id_2. The inflate overloads pass the tree to bind. bind finds that child,
 * throws naming it if absent, and otherwise wraps the root and child.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class RecyclerviewTabBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView id_2;

  private RecyclerviewTabBinding(@NonNull ConstraintLayout rootView, @NonNull TextView id_2) {
    this.rootView = rootView;
    this.id_2 = id_2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root, not the parent, goes to bind, so the ConstraintLayout cast applies to
    // this row's layout.
    View root = inflater.inflate(R.layout.recyclerview_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewTabBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The local id holds the ID to search and report, while R.id.id is the resource named id.
      // The found view is kept in id_ so it does not clash with that local.
      id = R.id.id;
      TextView id_ = ViewBindings.findChildViewById(rootView, id);
      if (id_ == null) {
        break missingId;
      }

      // The view found under R.id.id is stored into the id_2 field.
      return new RecyclerviewTabBinding((ConstraintLayout) rootView, id_);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
