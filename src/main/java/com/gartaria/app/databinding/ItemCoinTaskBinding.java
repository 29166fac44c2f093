/*
 * Wraps the inflated item_coin_task layout, whose root is a MaterialCardView, with typed
 * references to sixteen child views. These are eight TextViews, two TextInputLayouts with their
 * TextInputEditTexts, two LinearLayout containers, a HorizontalScrollView and a MaterialButton.
 * The inflate overloads inflate the layout detached, add it to the parent if asked, and pass the
 * root to bind. bind resolves every child by ID in one fixed order and calls the private
 * constructor only after all sixteen are found, so a binding either holds every view or is never
 * created.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gartaria.app.R;

public final class ItemCoinTaskBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final LinearLayout imageContainer;

  @NonNull
  public final HorizontalScrollView imageScroll;

  @NonNull
  public final TextView imageSectionLabel;

  /**
   * passwordInput and passwordInputLayout are separate fields found through separate IDs; bind
   * does not check that one sits inside the other, and the same holds for the remark pair.
   */
  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final TextInputEditText remarkInput;

  @NonNull
  public final TextInputLayout remarkInputLayout;

  @NonNull
  public final MaterialButton submitButton;

  @NonNull
  public final TextView taskDescription;

  @NonNull
  public final TextView taskLastCompleted;

  @NonNull
  public final TextView taskNotes;

  @NonNull
  public final TextView taskProgress;

  @NonNull
  public final TextView taskReward;

  @NonNull
  public final TextView taskTitle;

  /**
   * videoContainer is a LinearLayout like imageContainer, but no scroll view is bound for it,
   * unlike imageScroll for the image side.
   */
  @NonNull
  public final LinearLayout videoContainer;

  @NonNull
  public final TextView videoSectionLabel;

  /**
   * The constructor is private, so bind is the only caller, and every field is non-null once it is
   * built. bind passes the views in the order declared here, so swapping two arguments of the same
   * type, such as any two of the eight TextViews, would still compile but store the wrong view in
   * a field.
   */
  private ItemCoinTaskBinding(@NonNull MaterialCardView rootView,
      @NonNull LinearLayout imageContainer, @NonNull HorizontalScrollView imageScroll,
      @NonNull TextView imageSectionLabel, @NonNull TextInputEditText passwordInput,
      @NonNull TextInputLayout passwordInputLayout, @NonNull TextInputEditText remarkInput,
      @NonNull TextInputLayout remarkInputLayout, @NonNull MaterialButton submitButton,
      @NonNull TextView taskDescription, @NonNull TextView taskLastCompleted,
      @NonNull TextView taskNotes, @NonNull TextView taskProgress, @NonNull TextView taskReward,
      @NonNull TextView taskTitle, @NonNull LinearLayout videoContainer,
      @NonNull TextView videoSectionLabel) {
    this.rootView = rootView;
    this.imageContainer = imageContainer;
    this.imageScroll = imageScroll;
    this.imageSectionLabel = imageSectionLabel;
    this.passwordInput = passwordInput;
    this.passwordInputLayout = passwordInputLayout;
    this.remarkInput = remarkInput;
    this.remarkInputLayout = remarkInputLayout;
    this.submitButton = submitButton;
    this.taskDescription = taskDescription;
    this.taskLastCompleted = taskLastCompleted;
    this.taskNotes = taskNotes;
    this.taskProgress = taskProgress;
    this.taskReward = taskReward;
    this.taskTitle = taskTitle;
    this.videoContainer = videoContainer;
    this.videoSectionLabel = videoSectionLabel;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCoinTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCoinTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the returned view is the card root rather than parent; parent,
    // when given, still supplies the layout params.
    View root = inflater.inflate(R.layout.item_coin_task, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCoinTaskBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its ID for the error message.
    int id;
    // Every lookup sets id before it searches, so a break leaves id naming the view that failed.
    // Across the sixteen checks in sequence, only the first missing view is reported: if both
    // remarkInput and taskNotes are absent, the checks stop at remarkInput and the message names
    // it.
    missingId: {
      id = R.id.imageContainer;
      LinearLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.imageScroll;
      HorizontalScrollView imageScroll = ViewBindings.findChildViewById(rootView, id);
      if (imageScroll == null) {
        break missingId;
      }

      id = R.id.imageSectionLabel;
      TextView imageSectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (imageSectionLabel == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.passwordInputLayout;
      TextInputLayout passwordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.remarkInput;
      TextInputEditText remarkInput = ViewBindings.findChildViewById(rootView, id);
      if (remarkInput == null) {
        break missingId;
      }

      id = R.id.remarkInputLayout;
      TextInputLayout remarkInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (remarkInputLayout == null) {
        break missingId;
      }

      id = R.id.submitButton;
      MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.taskDescription;
      TextView taskDescription = ViewBindings.findChildViewById(rootView, id);
      if (taskDescription == null) {
        break missingId;
      }

      id = R.id.taskLastCompleted;
      TextView taskLastCompleted = ViewBindings.findChildViewById(rootView, id);
      if (taskLastCompleted == null) {
        break missingId;
      }

      id = R.id.taskNotes;
      TextView taskNotes = ViewBindings.findChildViewById(rootView, id);
      if (taskNotes == null) {
        break missingId;
      }

      id = R.id.taskProgress;
      TextView taskProgress = ViewBindings.findChildViewById(rootView, id);
      if (taskProgress == null) {
        break missingId;
      }

      id = R.id.taskReward;
      TextView taskReward = ViewBindings.findChildViewById(rootView, id);
      if (taskReward == null) {
        break missingId;
      }

      id = R.id.taskTitle;
      TextView taskTitle = ViewBindings.findChildViewById(rootView, id);
      if (taskTitle == null) {
        break missingId;
      }

      id = R.id.videoContainer;
      LinearLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.videoSectionLabel;
      TextView videoSectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (videoSectionLabel == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a MaterialCardView.
      return new ItemCoinTaskBinding((MaterialCardView) rootView, imageContainer, imageScroll,
          imageSectionLabel, passwordInput, passwordInputLayout, remarkInput, remarkInputLayout,
          submitButton, taskDescription, taskLastCompleted, taskNotes, taskProgress, taskReward,
          taskTitle, videoContainer, videoSectionLabel);
    }
    // getResourceName turns the numeric ID into its resource name for the message, and the failure
    // is raised as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
