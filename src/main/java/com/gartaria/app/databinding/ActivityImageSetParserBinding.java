/*
 * Binds the image-set parser screen, under a CoordinatorLayout, to typed fields for its app bar,
 * toolbar, header, text input, parse button, progress bar, result list, summary text and
 * empty-state text. inflate creates the hierarchy and delegates to bind. bind can also wrap a
 * hierarchy the caller already has. All ten children are required: bind checks them one by one in
 * field order and throws on the first absent one, so a finished binding holds only non-null views.
 * The fields are final and are set once, in the private constructor.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.gartaria.app.R;

public final class ActivityImageSetParserBinding implements ViewBinding {
  /**
   * The top-level view handed back by getRoot(). It comes from the cast in bind, not from an id
   * lookup.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout imageSetAppBar;

  @NonNull
  public final ConstraintLayout imageSetContent;

  @NonNull
  public final TextView imageSetEmptyView;

  @NonNull
  public final LinearLayout imageSetHeader;

  /**
   * Typed as TextInputEditText, so text can be read from it without casting. A view of another
   * class under this id fails at the assignment in bind.
   */
  @NonNull
  public final TextInputEditText imageSetInput;

  @NonNull
  public final MaterialButton imageSetParseButton;

  @NonNull
  public final ProgressBar imageSetProgress;

  /**
   * Only the view is bound here. An adapter and layout manager still have to be set by whoever
   * uses the binding.
   */
  @NonNull
  public final RecyclerView imageSetRecyclerView;

  @NonNull
  public final TextView imageSetSummary;

  @NonNull
  public final MaterialToolbar imageSetToolbar;

  private ActivityImageSetParserBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout imageSetAppBar, @NonNull ConstraintLayout imageSetContent,
      @NonNull TextView imageSetEmptyView, @NonNull LinearLayout imageSetHeader,
      @NonNull TextInputEditText imageSetInput, @NonNull MaterialButton imageSetParseButton,
      @NonNull ProgressBar imageSetProgress, @NonNull RecyclerView imageSetRecyclerView,
      @NonNull TextView imageSetSummary, @NonNull MaterialToolbar imageSetToolbar) {
    this.rootView = rootView;
    this.imageSetAppBar = imageSetAppBar;
    this.imageSetContent = imageSetContent;
    this.imageSetEmptyView = imageSetEmptyView;
    this.imageSetHeader = imageSetHeader;
    this.imageSetInput = imageSetInput;
    this.imageSetParseButton = imageSetParseButton;
    this.imageSetProgress = imageSetProgress;
    this.imageSetRecyclerView = imageSetRecyclerView;
    this.imageSetSummary = imageSetSummary;
    this.imageSetToolbar = imageSetToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageSetParserBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload never attaches, so callers that need layout params from a container should use
    // the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageSetParserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent for layout params only. attachToParent true then adds the root
    // through addView, which throws if parent is null.
    View root = inflater.inflate(R.layout.activity_image_set_parser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageSetParserBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // Every lookup writes id before searching, so when a search returns null and breaks out, the
    // code after the block reports that exact view. For example, if only imageSetProgress is
    // missing, the first six lookups succeed and the message names imageSetProgress.
    missingId: {
      id = R.id.imageSetAppBar;
      AppBarLayout imageSetAppBar = ViewBindings.findChildViewById(rootView, id);
      if (imageSetAppBar == null) {
        break missingId;
      }

      id = R.id.imageSetContent;
      ConstraintLayout imageSetContent = ViewBindings.findChildViewById(rootView, id);
      if (imageSetContent == null) {
        break missingId;
      }

      id = R.id.imageSetEmptyView;
      TextView imageSetEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (imageSetEmptyView == null) {
        break missingId;
      }

      id = R.id.imageSetHeader;
      LinearLayout imageSetHeader = ViewBindings.findChildViewById(rootView, id);
      if (imageSetHeader == null) {
        break missingId;
      }

      id = R.id.imageSetInput;
      TextInputEditText imageSetInput = ViewBindings.findChildViewById(rootView, id);
      if (imageSetInput == null) {
        break missingId;
      }

      id = R.id.imageSetParseButton;
      MaterialButton imageSetParseButton = ViewBindings.findChildViewById(rootView, id);
      if (imageSetParseButton == null) {
        break missingId;
      }

      id = R.id.imageSetProgress;
      ProgressBar imageSetProgress = ViewBindings.findChildViewById(rootView, id);
      if (imageSetProgress == null) {
        break missingId;
      }

      id = R.id.imageSetRecyclerView;
      RecyclerView imageSetRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (imageSetRecyclerView == null) {
        break missingId;
      }

      id = R.id.imageSetSummary;
      TextView imageSetSummary = ViewBindings.findChildViewById(rootView, id);
      if (imageSetSummary == null) {
        break missingId;
      }

      id = R.id.imageSetToolbar;
      MaterialToolbar imageSetToolbar = ViewBindings.findChildViewById(rootView, id);
      if (imageSetToolbar == null) {
        break missingId;
      }

      // This is reached only when all ten lookups succeeded. The root cast still throws
      // ClassCastException if the layout's top view is not a CoordinatorLayout.
      return new ActivityImageSetParserBinding((CoordinatorLayout) rootView, imageSetAppBar,
          imageSetContent, imageSetEmptyView, imageSetHeader, imageSetInput, imageSetParseButton,
          imageSetProgress, imageSetRecyclerView, imageSetSummary, imageSetToolbar);
    }
    // Converts the id of the first missing view into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
