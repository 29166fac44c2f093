/*
 * Binds the feedback screen: a top app bar, description and limit text, and buttons to submit
 * feedback and to view history. inflate builds the tree and passes it to bind. bind resolves five
 * children by ID and also exposes the root itself as feedbackRoot. A child missing from the tree
 * makes bind throw with that child's resource name.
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

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

public final class ActivityFeedbackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnSubmitFeedback;

  @NonNull
  public final MaterialButton btnViewHistory;

  @NonNull
  public final TextView feedbackDescription;

  @NonNull
  public final TextView feedbackLimitInfo;

  /**
   * Holds the same object as rootView; bind assigns it from the root rather than by lookup.
   */
  @NonNull
  public final ConstraintLayout feedbackRoot;

  @NonNull
  public final MaterialToolbar topAppBar;

  private ActivityFeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnSubmitFeedback, @NonNull MaterialButton btnViewHistory,
      @NonNull TextView feedbackDescription, @NonNull TextView feedbackLimitInfo,
      @NonNull ConstraintLayout feedbackRoot, @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.btnSubmitFeedback = btnSubmitFeedback;
    this.btnViewHistory = btnViewHistory;
    this.feedbackDescription = feedbackDescription;
    this.feedbackLimitInfo = feedbackLimitInfo;
    this.feedbackRoot = feedbackRoot;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_feedback, parent, false);
    // attachToParent true requires a non-null parent, since the root is added with addView after
    // being inflated with attachToRoot false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeedbackBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    // If btnSubmitFeedback and btnViewHistory are found but feedbackDescription is not, id is
    // R.id.feedbackDescription at the break and the message names it.
    missingId: {
      id = R.id.btnSubmitFeedback;
      MaterialButton btnSubmitFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitFeedback == null) {
        break missingId;
      }

      id = R.id.btnViewHistory;
      MaterialButton btnViewHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnViewHistory == null) {
        break missingId;
      }

      id = R.id.feedbackDescription;
      TextView feedbackDescription = ViewBindings.findChildViewById(rootView, id);
      if (feedbackDescription == null) {
        break missingId;
      }

      id = R.id.feedbackLimitInfo;
      TextView feedbackLimitInfo = ViewBindings.findChildViewById(rootView, id);
      if (feedbackLimitInfo == null) {
        break missingId;
      }

      // No lookup here: ViewBindings.findChildViewById searches only below rootView, so the root
      // view is taken directly by cast. id is left unchanged because this step cannot fail with a
      // missing view.
      ConstraintLayout feedbackRoot = (ConstraintLayout) rootView;

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // The root is cast again for rootView, so rootView and feedbackRoot are the same object.
      return new ActivityFeedbackBinding((ConstraintLayout) rootView, btnSubmitFeedback,
          btnViewHistory, feedbackDescription, feedbackLimitInfo, feedbackRoot, topAppBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
