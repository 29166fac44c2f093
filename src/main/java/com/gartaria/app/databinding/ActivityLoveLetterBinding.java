/*
 * Wraps an inflated activity_love_letter layout and exposes its seven required child views as
 * final fields, so callers reach them without repeated id lookups. An instance comes from either
 * inflate overload, which always ends in bind, or from bind called directly on a view inflated
 * elsewhere. bind resolves each child by id in a fixed order and either builds the binding or
 * throws, naming the first id it could not find.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.gartaria.app.R;

public final class ActivityLoveLetterBinding implements ViewBinding {
  /**
   * Returned through getRoot; it is the same view object that was passed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton loveLetterGenerate;

  @NonNull
  public final ImageView loveLetterImage;

  @NonNull
  public final TextInputEditText loveLetterName1;

  @NonNull
  public final TextInputEditText loveLetterName2;

  @NonNull
  public final ProgressBar loveLetterProgress;

  @NonNull
  public final View loveLetterStatusSpacer;

  @NonNull
  public final MaterialToolbar loveLetterToolbar;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument.
   */
  private ActivityLoveLetterBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton loveLetterGenerate, @NonNull ImageView loveLetterImage,
      @NonNull TextInputEditText loveLetterName1, @NonNull TextInputEditText loveLetterName2,
      @NonNull ProgressBar loveLetterProgress, @NonNull View loveLetterStatusSpacer,
      @NonNull MaterialToolbar loveLetterToolbar) {
    this.rootView = rootView;
    this.loveLetterGenerate = loveLetterGenerate;
    this.loveLetterImage = loveLetterImage;
    this.loveLetterName1 = loveLetterName1;
    this.loveLetterName2 = loveLetterName2;
    this.loveLetterProgress = loveLetterProgress;
    this.loveLetterStatusSpacer = loveLetterStatusSpacer;
    this.loveLetterToolbar = loveLetterToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root's layout params are not resolved
   * against any container.
   */
  @NonNull
  public static ActivityLoveLetterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoveLetterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and parent only supplies layout params for the
    // root; attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_love_letter, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoveLetterBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // id is reassigned before every lookup, so a break leaves it holding the id of the missing
    // view. Lookups stop at the first failure, so only that view is reported.
    missingId: {
      id = R.id.loveLetterGenerate;
      MaterialButton loveLetterGenerate = ViewBindings.findChildViewById(rootView, id);
      if (loveLetterGenerate == null) {
        break missingId;
      }

      id = R.id.loveLetterImage;
      ImageView loveLetterImage = ViewBindings.findChildViewById(rootView, id);
      if (loveLetterImage == null) {
        break missingId;
      }

      id = R.id.loveLetterName1;
      TextInputEditText loveLetterName1 = ViewBindings.findChildViewById(rootView, id);
      if (loveLetterName1 == null) {
        break missingId;
      }

      id = R.id.loveLetterName2;
      TextInputEditText loveLetterName2 = ViewBindings.findChildViewById(rootView, id);
      if (loveLetterName2 == null) {
        break missingId;
      }

      id = R.id.loveLetterProgress;
      ProgressBar loveLetterProgress = ViewBindings.findChildViewById(rootView, id);
      if (loveLetterProgress == null) {
        break missingId;
      }

      id = R.id.loveLetterStatusSpacer;
      View loveLetterStatusSpacer = ViewBindings.findChildViewById(rootView, id);
      if (loveLetterStatusSpacer == null) {
        break missingId;
      }

      id = R.id.loveLetterToolbar;
      MaterialToolbar loveLetterToolbar = ViewBindings.findChildViewById(rootView, id);
      if (loveLetterToolbar == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new ActivityLoveLetterBinding((ConstraintLayout) rootView, loveLetterGenerate,
          loveLetterImage, loveLetterName1, loveLetterName2, loveLetterProgress,
          loveLetterStatusSpacer, loveLetterToolbar);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, so a missing
    // image view gives a message ending in id/loveLetterImage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
