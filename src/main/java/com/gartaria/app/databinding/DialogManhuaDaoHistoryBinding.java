/*
 * Binds the layout for a history dialog that holds a clear button, an empty-state text, a
 * RecyclerView and a title text. The inflate overloads create the view tree and pass it to bind,
 * and bind turns it into a binding with all four children resolved. If any child id is not found
 * under the root, bind throws a NullPointerException naming that id instead of returning.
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

public final class DialogManhuaDaoHistoryBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final MaterialButton historyClearButton;

  public final TextView historyEmptyView;

  public final RecyclerView historyRecycler;

  public final TextView historyTitle;

  /**
   * Private constructor; bind calls it only after every lookup has returned a view.
   */
  private DialogManhuaDaoHistoryBinding(LinearLayout rootView,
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
  public static DialogManhuaDaoHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the returned root has no parent and no container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogManhuaDaoHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to derive layout params; with attachToParent true the view is added
    // afterwards, and with false it stays detached.
    View root = inflater.inflate(R.layout.dialog_manhua_dao_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogManhuaDaoHistoryBinding bind(@NonNull View rootView) {
    // The first missing child leaves the block with its id for the error below.
    int id;
    missingId: {
      // The ids are tried clear button, empty view, recycler, title; the first null ends the
      // block, so only one missing id is ever reported.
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

      // The cast holds only when the inflated root is a LinearLayout; a different root type fails
      // here with ClassCastException.
      return new DialogManhuaDaoHistoryBinding((LinearLayout) rootView, historyClearButton,
          historyEmptyView, historyRecycler, historyTitle);
    }
    // Because id is reassigned before each lookup, it holds the failing child's id here, and
    // getResourceName gives its package:type/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
