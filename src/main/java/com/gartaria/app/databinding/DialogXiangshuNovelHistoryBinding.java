/*
 * Binds the history dialog layout: it inflates the layout or takes an already inflated root, finds
 * the clear button, empty-state text, list and title by id, and keeps them as final fields next to
 * the LinearLayout root. Both inflate overloads end in bind, so every instance has all four views
 * non-null, and a missing view stops construction with an exception.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

public final class DialogXiangshuNovelHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton historyClearButton;

  @NonNull
  public final TextView historyEmptyView;

  @NonNull
  public final RecyclerView historyRecycler;

  @NonNull
  public final TextView historyTitle;

  private DialogXiangshuNovelHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton historyClearButton, @NonNull TextView historyEmptyView,
      @NonNull RecyclerView historyRecycler, @NonNull TextView historyTitle) {
    this.rootView = rootView;
    this.historyClearButton = historyClearButton;
    this.historyEmptyView = historyEmptyView;
    this.historyRecycler = historyRecycler;
    this.historyTitle = historyTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind cast from its argument.
    return rootView;
  }

  @NonNull
  public static DialogXiangshuNovelHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ attributes get no container to apply to, and the view
    // stays detached until the caller adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogXiangshuNovelHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because LayoutInflater with true returns parent rather
    // than the layout's own root, and bind needs that root. parent still supplies layout params.
    // When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_xiangshu_novel_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogXiangshuNovelHistoryBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out with its id to report it.
    int id;
    // Labeled block: each failed lookup breaks out while id still names that view, so only the
    // first missing view in this order is reported. For example, if historyRecycler is absent, id
    // is R.id.historyRecycler at the break.
    missingId: {
      id = R.id.historyClearButton;
      MaterialButton historyClearButton = ViewBindings.findChildViewById(rootView, id);
      if (historyClearButton == null) {
        break missingId;
      }

      id = R.id.historyEmptyView;
      TextView historyEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (historyEmptyView == null) {
        break missingId;
      }

      id = R.id.historyRecycler;
      RecyclerView historyRecycler = ViewBindings.findChildViewById(rootView, id);
      if (historyRecycler == null) {
        break missingId;
      }

      id = R.id.historyTitle;
      TextView historyTitle = ViewBindings.findChildViewById(rootView, id);
      if (historyTitle == null) {
        break missingId;
      }

      return new DialogXiangshuNovelHistoryBinding((LinearLayout) rootView, historyClearButton,
          historyEmptyView, historyRecycler, historyTitle);
    }
    // getResourceName turns the saved id back into a name of the form package:id/historyRecycler
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
