/*
 * Collects the eleven child views of the dialog_kuaikan_manga_detail layout under its LinearLayout
 * root: a NestedScrollView content area, a cover image, five text views, three MaterialButtons and
 * a ProgressBar. inflate creates the tree without attaching, optionally adds it to a parent, and
 * passes it to bind. bind looks up all eleven ids one after another and builds the holder only
 * when each is present; otherwise it throws with the first missing id's name. The fields are
 * final, so a binding keeps the views it was built from.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

public final class DialogKuaikanMangaDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NestedScrollView detailContent;

  @NonNull
  public final ImageView detailCover;

  @NonNull
  public final TextView detailDescription;

  @NonNull
  public final TextView detailError;

  @NonNull
  public final MaterialButton detailFavoriteButton;

  @NonNull
  public final MaterialButton detailOpenButton;

  /**
   * detailProgress is kept as a plain ProgressBar reference; bind does not set its visibility or
   * any other state.
   */
  @NonNull
  public final ProgressBar detailProgress;

  @NonNull
  public final MaterialButton detailRetryButton;

  @NonNull
  public final TextView detailSubtitle;

  @NonNull
  public final TextView detailTitle;

  @NonNull
  public final TextView detailType;

  /**
   * All eleven arguments arrive non-null from bind; the constructor only stores them.
   */
  private DialogKuaikanMangaDetailBinding(@NonNull LinearLayout rootView,
      @NonNull NestedScrollView detailContent, @NonNull ImageView detailCover,
      @NonNull TextView detailDescription, @NonNull TextView detailError,
      @NonNull MaterialButton detailFavoriteButton, @NonNull MaterialButton detailOpenButton,
      @NonNull ProgressBar detailProgress, @NonNull MaterialButton detailRetryButton,
      @NonNull TextView detailSubtitle, @NonNull TextView detailTitle, @NonNull TextView detailType) {
    this.rootView = rootView;
    this.detailContent = detailContent;
    this.detailCover = detailCover;
    this.detailDescription = detailDescription;
    this.detailError = detailError;
    this.detailFavoriteButton = detailFavoriteButton;
    this.detailOpenButton = detailOpenButton;
    this.detailProgress = detailProgress;
    this.detailRetryButton = detailRetryButton;
    this.detailSubtitle = detailSubtitle;
    this.detailTitle = detailTitle;
    this.detailType = detailType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogKuaikanMangaDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogKuaikanMangaDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the new LinearLayout itself; the parent, when given,
    // only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_kuaikan_manga_detail, parent, false);
    if (attachToParent) {
      // With attachToParent true, the parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogKuaikanMangaDetailBinding bind(@NonNull View rootView) {
    // Holds the id of the child currently being searched, so the code after the block can report
    // it.
    int id;
    missingId: {
      // Lookup order is alphabetical by id name, from detailContent to detailType, and that order
      // decides which id is reported when several are missing.
      id = R.id.detailContent;
      NestedScrollView detailContent = ViewBindings.findChildViewById(rootView, id);
      if (detailContent == null) {
        break missingId;
      }

      id = R.id.detailCover;
      ImageView detailCover = ViewBindings.findChildViewById(rootView, id);
      if (detailCover == null) {
        break missingId;
      }

      id = R.id.detailDescription;
      TextView detailDescription = ViewBindings.findChildViewById(rootView, id);
      if (detailDescription == null) {
        break missingId;
      }

      id = R.id.detailError;
      TextView detailError = ViewBindings.findChildViewById(rootView, id);
      if (detailError == null) {
        break missingId;
      }

      id = R.id.detailFavoriteButton;
      MaterialButton detailFavoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (detailFavoriteButton == null) {
        break missingId;
      }

      id = R.id.detailOpenButton;
      MaterialButton detailOpenButton = ViewBindings.findChildViewById(rootView, id);
      if (detailOpenButton == null) {
        break missingId;
      }

      // Example: with detailProgress absent, the first six lookups succeed, id becomes
      // R.id.detailProgress, the break skips the remaining four searches, and the message names
      // detailProgress.
      id = R.id.detailProgress;
      ProgressBar detailProgress = ViewBindings.findChildViewById(rootView, id);
      if (detailProgress == null) {
        break missingId;
      }

      id = R.id.detailRetryButton;
      MaterialButton detailRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (detailRetryButton == null) {
        break missingId;
      }

      id = R.id.detailSubtitle;
      TextView detailSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (detailSubtitle == null) {
        break missingId;
      }

      id = R.id.detailTitle;
      TextView detailTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailTitle == null) {
        break missingId;
      }

      id = R.id.detailType;
      TextView detailType = ViewBindings.findChildViewById(rootView, id);
      if (detailType == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null; the cast assumes the bound root is
      // a LinearLayout.
      return new DialogKuaikanMangaDetailBinding((LinearLayout) rootView, detailContent, detailCover,
          detailDescription, detailError, detailFavoriteButton, detailOpenButton, detailProgress,
          detailRetryButton, detailSubtitle, detailTitle, detailType);
    }
    // The resource name is resolved only on failure, so a successful bind does no name lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
