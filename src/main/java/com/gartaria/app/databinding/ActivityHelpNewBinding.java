/*
 * Binds the help screen layout to typed fields so callers reach its views without their own id
 * lookups. Callers use either inflate overload, or call bind on a view they already have. bind
 * looks up each required child by id, in a fixed order, and fails on the first one that is absent.
 * Lookups happen once, when the binding is built, and the fields never change after that. getRoot
 * hands back the top-level ConstraintLayout, which an activity would pass to setContentView.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.gartaria.app.R;

public final class ActivityHelpNewBinding implements ViewBinding {
  /**
   * The constructor receives the same view twice, once for this field and once for main, so
   * getRoot() and main are one object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final LinearLayout images;

  /**
   * bind does not search by id for this field. It casts the root view itself into it, because
   * findChildViewById skips the view it is given.
   */
  @NonNull
  public final ConstraintLayout main;

  /**
   * This is a descendant found under the id root, so it is a different view from getRoot() and
   * main despite the name.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final LinearLayout statetb;

  @NonNull
  public final ConstraintLayout statewu;

  @NonNull
  public final TextView statewz;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final MaterialToolbar topAppBar;

  private ActivityHelpNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull TextView description,
      @NonNull TextView descriptionText, @NonNull LinearLayout images, @NonNull ConstraintLayout main,
      @NonNull ConstraintLayout root, @NonNull LinearLayout statetb,
      @NonNull ConstraintLayout statewu, @NonNull TextView statewz,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.description = description;
    this.descriptionText = descriptionText;
    this.images = images;
    this.main = main;
    this.root = root;
    this.statetb = statetb;
    this.statewu = statewu;
    this.statewz = statewz;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHelpNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent but never attaching here lets the inflater build layout params from the
    // parent, while the explicit addView keeps attaching under this method's control.
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_help_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpNewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // Each step sets id before searching, so a break leaves id naming the first view that was not
    // found. For example, if appBarLayout is found but description is not, the message names
    // description and no later view is checked.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.images;
      LinearLayout images = ViewBindings.findChildViewById(rootView, id);
      if (images == null) {
        break missingId;
      }

      // If the layout's root is not a ConstraintLayout, this cast throws ClassCastException before
      // any later lookup runs.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.root;
      ConstraintLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.statetb;
      LinearLayout statetb = ViewBindings.findChildViewById(rootView, id);
      if (statetb == null) {
        break missingId;
      }

      id = R.id.statewu;
      ConstraintLayout statewu = ViewBindings.findChildViewById(rootView, id);
      if (statewu == null) {
        break missingId;
      }

      id = R.id.statewz;
      TextView statewz = ViewBindings.findChildViewById(rootView, id);
      if (statewz == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      return new ActivityHelpNewBinding((ConstraintLayout) rootView, appBarLayout, description,
          descriptionText, images, main, root, statetb, statewu, statewz, swipeRefreshLayout,
          topAppBar);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the failure names
    // a view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
