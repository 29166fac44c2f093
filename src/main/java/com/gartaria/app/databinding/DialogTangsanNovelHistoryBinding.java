/*
 * Binds the layout for a history dialog with a clear button, an empty-state text, a RecyclerView
 * and a title text. inflate creates the tree, optionally attaches it, and then calls bind. bind
 * resolves the children in order, builds the binding only when all four exist, and throws a
 * NullPointerException with the first missing id otherwise.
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

public final class DialogTangsanNovelHistoryBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final MaterialButton historyClearButton;

  public final TextView historyEmptyView;

  public final RecyclerView historyRecycler;

  public final TextView historyTitle;

  /**
   * Private; bind is the only caller, and it runs only once each child has been found.
   */
  private DialogTangsanNovelHistoryBinding(LinearLayout rootView,
      MaterialButton historyClearButton, TextView historyEmptyView, RecyclerView historyRecycler,
      TextView historyTitle) {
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
  public static DialogTangsanNovelHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching, so the root has no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTangsanNovelHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the root is added to it below when attachToParent is
    // set, never by the inflater.
    View root = inflater.inflate(R.layout.dialog_tangsan_novel_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTangsanNovelHistoryBinding bind(@NonNull View rootView) {
    // The first missing child leaves the block with its id for the error below.
    int id;
    missingId: {
      // Checks follow field order; missing historyRecycler and historyTitle together yields an
      // error about historyRecycler.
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

      // The root must be a LinearLayout; otherwise this cast throws ClassCastException after all
      // lookups have passed.
      return new DialogTangsanNovelHistoryBinding((LinearLayout) rootView, historyClearButton,
          historyEmptyView, historyRecycler, historyTitle);
    }
    // At this point id is the one whose lookup returned null, and getResourceName gives it as
    // package:type/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
