/*
 * Binds the convention search layout: a toolbar, a text field inside its TextInputLayout, a search
 * button, a result list, a loading indicator and an empty-result message. inflate builds the tree
 * and delegates to bind. bind finds all seven children beneath the root and returns a binding only
 * when each one exists. A missing child stops the lookups and raises NullPointerException carrying
 * that child's resource name.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gartaria.app.R;

public final class ActivityConventionSearchBinding implements ViewBinding {
  /**
   * Private root reference; getRoot returns it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView conventionEmpty;

  @NonNull
  public final RecyclerView conventionList;

  @NonNull
  public final ProgressBar conventionLoading;

  /**
   * conventionQueryInput and conventionQueryLayout are bound as separate fields, so callers can
   * reach the editable text and its surrounding layout independently.
   */
  @NonNull
  public final TextInputEditText conventionQueryInput;

  @NonNull
  public final TextInputLayout conventionQueryLayout;

  @NonNull
  public final MaterialButton conventionSearchButton;

  @NonNull
  public final MaterialToolbar conventionToolbar;

  /**
   * Only bind calls this, after checking every argument for null.
   */
  private ActivityConventionSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView conventionEmpty, @NonNull RecyclerView conventionList,
      @NonNull ProgressBar conventionLoading, @NonNull TextInputEditText conventionQueryInput,
      @NonNull TextInputLayout conventionQueryLayout,
      @NonNull MaterialButton conventionSearchButton,
      @NonNull MaterialToolbar conventionToolbar) {
    this.rootView = rootView;
    this.conventionEmpty = conventionEmpty;
    this.conventionList = conventionList;
    this.conventionLoading = conventionLoading;
    this.conventionQueryInput = conventionQueryInput;
    this.conventionQueryLayout = conventionQueryLayout;
    this.conventionSearchButton = conventionSearchButton;
    this.conventionToolbar = conventionToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, giving a root that belongs to no
   * container.
   */
  @NonNull
  public static ActivityConventionSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConventionSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root is returned rather than parent because attachToRoot is false; parent, when
    // given, only shapes the root's layout params.
    View root = inflater.inflate(R.layout.activity_convention_search, parent, false);
    // A true flag with a null parent fails at addView, so callers must pass a container whenever
    // they ask to attach.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConventionSearchBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    // Lookups run in field order and id is overwritten each time, so the first absent view is the
    // one reported: if conventionEmpty exists but conventionList does not, id is
    // R.id.conventionList when control leaves the block, and the remaining five lookups are
    // skipped.
    missingId: {
      id = R.id.conventionEmpty;
      TextView conventionEmpty = ViewBindings.findChildViewById(rootView, id);
      if (conventionEmpty == null) {
        break missingId;
      }

      id = R.id.conventionList;
      RecyclerView conventionList = ViewBindings.findChildViewById(rootView, id);
      if (conventionList == null) {
        break missingId;
      }

      id = R.id.conventionLoading;
      ProgressBar conventionLoading = ViewBindings.findChildViewById(rootView, id);
      if (conventionLoading == null) {
        break missingId;
      }

      id = R.id.conventionQueryInput;
      TextInputEditText conventionQueryInput = ViewBindings.findChildViewById(rootView, id);
      if (conventionQueryInput == null) {
        break missingId;
      }

      id = R.id.conventionQueryLayout;
      TextInputLayout conventionQueryLayout = ViewBindings.findChildViewById(rootView, id);
      if (conventionQueryLayout == null) {
        break missingId;
      }

      id = R.id.conventionSearchButton;
      MaterialButton conventionSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (conventionSearchButton == null) {
        break missingId;
      }

      id = R.id.conventionToolbar;
      MaterialToolbar conventionToolbar = ViewBindings.findChildViewById(rootView, id);
      if (conventionToolbar == null) {
        break missingId;
      }

      // All seven views are non-null here; the root cast throws ClassCastException if the layout's
      // root is not a ConstraintLayout.
      return new ActivityConventionSearchBinding((ConstraintLayout) rootView, conventionEmpty,
          conventionList, conventionLoading, conventionQueryInput, conventionQueryLayout,
          conventionSearchButton, conventionToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
