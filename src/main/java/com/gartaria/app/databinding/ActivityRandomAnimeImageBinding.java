/*
 * Holds direct references to the views of the activity_random_anime_image layout so callers can
 * reach them without repeated lookups. Both inflate overloads build the view tree and pass its
 * root to bind. bind looks up twelve child views by id, checks each for null, and hands them with
 * the root to the private constructor. Every field is final and set once, and getRoot returns the
 * ConstraintLayout the caller places on screen. A layout that lacks one of these ids, or whose
 * root is not a ConstraintLayout, makes bind throw rather than return a partly filled object.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

public final class ActivityRandomAnimeImageBinding implements ViewBinding {
  /**
   * Root of the bound tree, cast to ConstraintLayout in bind and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView randomAnimeAuthor;

  @NonNull
  public final ImageView randomAnimeImage;

  @NonNull
  public final ProgressBar randomAnimeLoading;

  @NonNull
  public final TextView randomAnimePid;

  @NonNull
  public final MaterialButton randomAnimeRefresh;

  @NonNull
  public final MaterialButton randomAnimeSave;

  @NonNull
  public final ScrollView randomAnimeScroll;

  @NonNull
  public final TextView randomAnimeSize;

  /**
   * Declared as a plain View, so callers get only View methods on it unless they cast.
   */
  @NonNull
  public final View randomAnimeStatusSpacer;

  @NonNull
  public final TextView randomAnimeTags;

  @NonNull
  public final TextView randomAnimeTitle;

  @NonNull
  public final MaterialToolbar randomAnimeToolbar;

  /**
   * Private, so an instance can only come from bind, where every argument has already been checked
   * for null.
   */
  private ActivityRandomAnimeImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView randomAnimeAuthor, @NonNull ImageView randomAnimeImage,
      @NonNull ProgressBar randomAnimeLoading, @NonNull TextView randomAnimePid,
      @NonNull MaterialButton randomAnimeRefresh, @NonNull MaterialButton randomAnimeSave,
      @NonNull ScrollView randomAnimeScroll, @NonNull TextView randomAnimeSize,
      @NonNull View randomAnimeStatusSpacer, @NonNull TextView randomAnimeTags,
      @NonNull TextView randomAnimeTitle, @NonNull MaterialToolbar randomAnimeToolbar) {
    this.rootView = rootView;
    this.randomAnimeAuthor = randomAnimeAuthor;
    this.randomAnimeImage = randomAnimeImage;
    this.randomAnimeLoading = randomAnimeLoading;
    this.randomAnimePid = randomAnimePid;
    this.randomAnimeRefresh = randomAnimeRefresh;
    this.randomAnimeSave = randomAnimeSave;
    this.randomAnimeScroll = randomAnimeScroll;
    this.randomAnimeSize = randomAnimeSize;
    this.randomAnimeStatusSpacer = randomAnimeStatusSpacer;
    this.randomAnimeTags = randomAnimeTags;
    this.randomAnimeTitle = randomAnimeTitle;
    this.randomAnimeToolbar = randomAnimeToolbar;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, which leaves placing getRoot in a window or
   * container to the caller.
   */
  @NonNull
  public static ActivityRandomAnimeImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRandomAnimeImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true LayoutInflater returns the parent instead of the
    // inflated view, and bind needs the layout's own root. Passing parent still lets its layout
    // params be applied to that root.
    View root = inflater.inflate(R.layout.activity_random_anime_image, parent, false);
    // With attachToParent true, parent must be non-null despite the annotation, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so if a view is missing the exception is thrown with
    // the root already attached to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityRandomAnimeImageBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and its id is reported below.
    int id;
    missingId: {
      // Lookups run in this fixed order and stop at the first miss, so only the first absent id is
      // reported. For example, if randomAnimeImage and randomAnimePid are both absent, id holds
      // R.id.randomAnimeImage when the block is left.
      id = R.id.randomAnimeAuthor;
      // The result type is inferred from the local variable, so a view of another class carrying
      // this id fails with ClassCastException, not with the missing-view message.
      TextView randomAnimeAuthor = ViewBindings.findChildViewById(rootView, id);
      if (randomAnimeAuthor == null) {
        break missingId;
      }

      id = R.id.randomAnimeImage;
      ImageView randomAnimeImage = ViewBindings.findChildViewById(rootView, id);
      if (randomAnimeImage == null) {
        break missingId;
      }

      id = R.id.randomAnimeLoading;
      ProgressBar randomAnimeLoading = ViewBindings.findChildViewById(rootView, id);
      if (randomAnimeLoading == null) {
        break missingId;
      }

      id = R.id.randomAnimePid;
      TextView randomAnimePid = ViewBindings.findChildViewById(rootView, id);
      if (randomAnimePid == null) {
        break missingId;
      }

      id = R.id.randomAnimeRefresh;
      MaterialButton randomAnimeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (randomAnimeRefresh == null) {
        break missingId;
      }

      id = R.id.randomAnimeSave;
      MaterialButton randomAnimeSave = ViewBindings.findChildViewById(rootView, id);
      if (randomAnimeSave == null) {
        break missingId;
      }

      id = R.id.randomAnimeScroll;
      ScrollView randomAnimeScroll = ViewBindings.findChildViewById(rootView, id);
      if (randomAnimeScroll == null) {
        break missingId;
      }

      id = R.id.randomAnimeSize;
      TextView randomAnimeSize = ViewBindings.findChildViewById(rootView, id);
      if (randomAnimeSize == null) {
        break missingId;
      }

      id = R.id.randomAnimeStatusSpacer;
      // Typed as View, so a widget of any class with this id is accepted.
      View randomAnimeStatusSpacer = ViewBindings.findChildViewById(rootView, id);
      if (randomAnimeStatusSpacer == null) {
        break missingId;
      }

      id = R.id.randomAnimeTags;
      TextView randomAnimeTags = ViewBindings.findChildViewById(rootView, id);
      if (randomAnimeTags == null) {
        break missingId;
      }

      id = R.id.randomAnimeTitle;
      TextView randomAnimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (randomAnimeTitle == null) {
        break missingId;
      }

      id = R.id.randomAnimeToolbar;
      MaterialToolbar randomAnimeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (randomAnimeToolbar == null) {
        break missingId;
      }

      // Reached only when all twelve lookups found a view. The cast throws ClassCastException if
      // the layout's root is not a ConstraintLayout.
      return new ActivityRandomAnimeImageBinding((ConstraintLayout) rootView, randomAnimeAuthor,
          randomAnimeImage, randomAnimeLoading, randomAnimePid, randomAnimeRefresh, randomAnimeSave,
          randomAnimeScroll, randomAnimeSize, randomAnimeStatusSpacer, randomAnimeTags,
          randomAnimeTitle, randomAnimeToolbar);
    }
    // id still holds the value assigned just before the failed lookup, so the message names that
    // view, in the package:type/entry form returned by getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means a layout that no longer matches this class breaks at bind time, not later
    // when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
