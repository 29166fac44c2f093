/*
 * Binds the image template generator screen to typed fields for a form container, a generate
 * button, an image preview, a progress bar, a spacer view, a tip text and a toolbar. inflate
 * builds the hierarchy from the layout resource and passes its root to bind. bind can also wrap an
 * existing root directly. Each field must resolve to a non-null view, or bind throws before the
 * private constructor runs. The fields are final and are set once, when the binding is built.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

public final class ActivityImageTemplateGeneratorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A plain LinearLayout, bound as a container that callers can fill with their own child views.
   */
  @NonNull
  public final LinearLayout imageGeneratorFormContainer;

  @NonNull
  public final MaterialButton imageGeneratorGenerate;

  @NonNull
  public final ImageView imageGeneratorPreview;

  @NonNull
  public final ProgressBar imageGeneratorProgress;

  /**
   * Bound as a plain View, so bind accepts any view class under this id and callers get no
   * type-specific methods.
   */
  @NonNull
  public final View imageGeneratorStatusSpacer;

  @NonNull
  public final TextView imageGeneratorTip;

  @NonNull
  public final MaterialToolbar imageGeneratorToolbar;

  private ActivityImageTemplateGeneratorBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout imageGeneratorFormContainer,
      @NonNull MaterialButton imageGeneratorGenerate, @NonNull ImageView imageGeneratorPreview,
      @NonNull ProgressBar imageGeneratorProgress, @NonNull View imageGeneratorStatusSpacer,
      @NonNull TextView imageGeneratorTip, @NonNull MaterialToolbar imageGeneratorToolbar) {
    this.rootView = rootView;
    this.imageGeneratorFormContainer = imageGeneratorFormContainer;
    this.imageGeneratorGenerate = imageGeneratorGenerate;
    this.imageGeneratorPreview = imageGeneratorPreview;
    this.imageGeneratorProgress = imageGeneratorProgress;
    this.imageGeneratorStatusSpacer = imageGeneratorStatusSpacer;
    this.imageGeneratorTip = imageGeneratorTip;
    this.imageGeneratorToolbar = imageGeneratorToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageTemplateGeneratorBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload passes a null parent, so the root is neither attached nor given layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageTemplateGeneratorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes layout params. Attaching is the explicit addView below,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_image_template_generator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageTemplateGeneratorBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // The seven lookups run in field order, and id is set before each one, so leaving the block
    // early leaves id holding the first view that was not found.
    missingId: {
      id = R.id.imageGeneratorFormContainer;
      LinearLayout imageGeneratorFormContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageGeneratorFormContainer == null) {
        break missingId;
      }

      id = R.id.imageGeneratorGenerate;
      MaterialButton imageGeneratorGenerate = ViewBindings.findChildViewById(rootView, id);
      if (imageGeneratorGenerate == null) {
        break missingId;
      }

      id = R.id.imageGeneratorPreview;
      ImageView imageGeneratorPreview = ViewBindings.findChildViewById(rootView, id);
      if (imageGeneratorPreview == null) {
        break missingId;
      }

      id = R.id.imageGeneratorProgress;
      ProgressBar imageGeneratorProgress = ViewBindings.findChildViewById(rootView, id);
      if (imageGeneratorProgress == null) {
        break missingId;
      }

      id = R.id.imageGeneratorStatusSpacer;
      // As with the typed lookups, this returns null when the id is absent from the hierarchy and
      // leads to the exception below.
      View imageGeneratorStatusSpacer = ViewBindings.findChildViewById(rootView, id);
      if (imageGeneratorStatusSpacer == null) {
        break missingId;
      }

      id = R.id.imageGeneratorTip;
      TextView imageGeneratorTip = ViewBindings.findChildViewById(rootView, id);
      if (imageGeneratorTip == null) {
        break missingId;
      }

      id = R.id.imageGeneratorToolbar;
      MaterialToolbar imageGeneratorToolbar = ViewBindings.findChildViewById(rootView, id);
      if (imageGeneratorToolbar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every child is found, so a wrong root type
      // surfaces as ClassCastException and not as a missing-view error.
      return new ActivityImageTemplateGeneratorBinding((ConstraintLayout) rootView,
          imageGeneratorFormContainer, imageGeneratorGenerate, imageGeneratorPreview,
          imageGeneratorProgress, imageGeneratorStatusSpacer, imageGeneratorTip,
          imageGeneratorToolbar);
    }
    // Thrown as NullPointerException naming the resource, e.g. "Missing required view with ID:
    // com.gartaria.app:id/imageGeneratorTip".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
