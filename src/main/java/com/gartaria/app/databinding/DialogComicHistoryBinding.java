/*
 * Gives the dialog_comic_history layout typed access to its LinearLayout root and four children: a
 * clear button, an empty-state text, a RecyclerView and a title. bind looks up each child by id
 * and builds the holder only when all four are present. The inflate overloads create the layout
 * tree first and then defer to bind. No state is kept beyond the final view references set once in
 * the constructor.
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

public final class DialogComicHistoryBinding implements ViewBinding {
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

  private DialogComicHistoryBinding(@NonNull LinearLayout rootView,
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
    return rootView;
  }

  @NonNull
  public static DialogComicHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogComicHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so root is the inflated layout; attaching, when asked, happens on
    // the next lines.
    View root = inflater.inflate(R.layout.dialog_comic_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogComicHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Children are searched in the order clear button, empty view, recycler, title. On the first
    // null, control leaves the block and id names the missing view for the exception.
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

      // The LinearLayout cast assumes bind is given the root of this layout; binding a different
      // root type throws ClassCastException.
      return new DialogComicHistoryBinding((LinearLayout) rootView, historyClearButton,
          historyEmptyView, historyRecycler, historyTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
