/*
 * Gives typed access to the views of the activity_resource_post_create layout: two titled text
 * inputs, an image area with its buttons, and a cost summary, all under a ConstraintLayout root.
 * inflate builds the tree and delegates to bind. bind resolves twelve views by id in a fixed order
 * and either builds an instance through the private constructor or throws, naming the first id it
 * could not find. The instance only holds references and adds no behaviour, so reading input and
 * handling clicks is left to whoever owns it.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gartaria.app.R;

public final class ActivityResourcePostCreateBinding implements ViewBinding {
  /**
   * Root of the layout, cast from the View given to bind and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final MaterialButton btnAddImage;

  @NonNull
  public final MaterialButton btnSubmit;

  /**
   * The edit text and its wrapping TextInputLayout are separate lookups in bind, so each needs its
   * own id in the layout. The same applies to the title pair.
   */
  @NonNull
  public final TextInputEditText contentEditText;

  @NonNull
  public final TextInputLayout contentInputLayout;

  @NonNull
  public final TextView costSummaryView;

  @NonNull
  public final NestedScrollView createScroll;

  @NonNull
  public final MaterialToolbar createToolbar;

  /**
   * Must be a LinearLayout. A container of another class with this id makes the inferred cast in
   * bind throw ClassCastException.
   */
  @NonNull
  public final LinearLayout imageContainer;

  @NonNull
  public final TextView imageHint;

  @NonNull
  public final TextInputEditText titleEditText;

  @NonNull
  public final TextInputLayout titleInputLayout;

  /**
   * Only bind calls this, after every lookup has succeeded, so none of the final fields can hold
   * null.
   */
  private ActivityResourcePostCreateBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull MaterialButton btnAddImage,
      @NonNull MaterialButton btnSubmit, @NonNull TextInputEditText contentEditText,
      @NonNull TextInputLayout contentInputLayout, @NonNull TextView costSummaryView,
      @NonNull NestedScrollView createScroll, @NonNull MaterialToolbar createToolbar,
      @NonNull LinearLayout imageContainer, @NonNull TextView imageHint,
      @NonNull TextInputEditText titleEditText, @NonNull TextInputLayout titleInputLayout) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnAddImage = btnAddImage;
    this.btnSubmit = btnSubmit;
    this.contentEditText = contentEditText;
    this.contentInputLayout = contentInputLayout;
    this.costSummaryView = costSummaryView;
    this.createScroll = createScroll;
    this.createToolbar = createToolbar;
    this.imageContainer = imageContainer;
    this.imageHint = imageHint;
    this.titleEditText = titleEditText;
    this.titleInputLayout = titleInputLayout;
  }

  /**
   * Returns the ConstraintLayout root itself, not a wrapper, so callers can attach it directly.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent, so the root gets no layout params from a container.
   */
  @NonNull
  public static ActivityResourcePostCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResourcePostCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned View is the layout's root. Attaching here would make
    // LayoutInflater return parent instead, which bind could not cast.
    View root = inflater.inflate(R.layout.activity_resource_post_create, parent, false);
    // parent is only dereferenced here, so a null parent is allowed only when attachToParent is
    // false.
    if (attachToParent) {
      parent.addView(root);
    }
    // Attachment happens before binding, so if bind throws, the root is left inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityResourcePostCreateBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and its id is reported below.
    int id;
    missingId: {
      // The first absent id in this order is the one reported. For example, with btnAddImage and
      // titleInputLayout both absent, the loop leaves at btnAddImage and later checks never run.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btnAddImage;
      MaterialButton btnAddImage = ViewBindings.findChildViewById(rootView, id);
      if (btnAddImage == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      MaterialButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.contentEditText;
      TextInputEditText contentEditText = ViewBindings.findChildViewById(rootView, id);
      if (contentEditText == null) {
        break missingId;
      }

      id = R.id.contentInputLayout;
      TextInputLayout contentInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentInputLayout == null) {
        break missingId;
      }

      id = R.id.costSummaryView;
      TextView costSummaryView = ViewBindings.findChildViewById(rootView, id);
      if (costSummaryView == null) {
        break missingId;
      }

      id = R.id.createScroll;
      NestedScrollView createScroll = ViewBindings.findChildViewById(rootView, id);
      if (createScroll == null) {
        break missingId;
      }

      id = R.id.createToolbar;
      MaterialToolbar createToolbar = ViewBindings.findChildViewById(rootView, id);
      if (createToolbar == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      LinearLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.imageHint;
      TextView imageHint = ViewBindings.findChildViewById(rootView, id);
      if (imageHint == null) {
        break missingId;
      }

      id = R.id.titleEditText;
      TextInputEditText titleEditText = ViewBindings.findChildViewById(rootView, id);
      if (titleEditText == null) {
        break missingId;
      }

      id = R.id.titleInputLayout;
      TextInputLayout titleInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleInputLayout == null) {
        break missingId;
      }

      // The root cast assumes a ConstraintLayout. A layout with another root type passes every
      // lookup and then throws ClassCastException here.
      return new ActivityResourcePostCreateBinding((ConstraintLayout) rootView, appBarLayout,
          btnAddImage, btnSubmit, contentEditText, contentInputLayout, costSummaryView,
          createScroll, createToolbar, imageContainer, imageHint, titleEditText, titleInputLayout);
    }
    // Turns the numeric id that failed into its resource name so the message identifies the view.
    // getResourceName throws Resources.NotFoundException if the id cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    // Any one absent view fails the whole bind. No instance with some views missing is ever
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
