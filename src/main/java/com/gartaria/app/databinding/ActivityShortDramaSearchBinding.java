/*
 * Ties the activity_short_drama_search layout to one object with a final field for each of its
 * thirteen child views. The root here is a CoordinatorLayout, and the ConstraintLayout found
 * inside it is bound as an ordinary child. inflate builds the tree without attaching it,
 * optionally adds it to a parent, and calls bind. bind looks up each id in a fixed order and
 * throws at the first one absent; otherwise it casts the root and builds the instance. The object
 * holds no state beyond these references, so filling the two RecyclerViews and handling clicks is
 * left to its owner.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.gartaria.app.R;

public final class ActivityShortDramaSearchBinding implements ViewBinding {
  /**
   * A CoordinatorLayout, unlike the ConstraintLayout roots bound elsewhere, so getRoot and the
   * cast in bind use that type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout shortDramaAppBar;

  @NonNull
  public final ImageView shortDramaBack;

  /**
   * A ConstraintLayout nested under the root, found by id like any other child. It is not the root
   * itself.
   */
  @NonNull
  public final ConstraintLayout shortDramaContent;

  @NonNull
  public final TextView shortDramaEmptyView;

  @NonNull
  public final LinearLayout shortDramaHeader;

  @NonNull
  public final ImageView shortDramaHistoryButton;

  /**
   * Typed as a plain EditText, so a subclass with this id also passes the inferred cast in bind.
   */
  @NonNull
  public final EditText shortDramaInput;

  @NonNull
  public final ProgressBar shortDramaProgress;

  /**
   * Two RecyclerViews are bound under separate ids, and each must be present for bind to succeed.
   */
  @NonNull
  public final RecyclerView shortDramaResultList;

  @NonNull
  public final ImageView shortDramaSearchButton;

  @NonNull
  public final RecyclerView shortDramaSourceList;

  @NonNull
  public final TextView shortDramaSummary;

  @NonNull
  public final MaterialToolbar shortDramaToolbar;

  /**
   * Private, so instances come only from bind, which passes views that have already been checked
   * for null.
   */
  private ActivityShortDramaSearchBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout shortDramaAppBar, @NonNull ImageView shortDramaBack,
      @NonNull ConstraintLayout shortDramaContent, @NonNull TextView shortDramaEmptyView,
      @NonNull LinearLayout shortDramaHeader, @NonNull ImageView shortDramaHistoryButton,
      @NonNull EditText shortDramaInput, @NonNull ProgressBar shortDramaProgress,
      @NonNull RecyclerView shortDramaResultList, @NonNull ImageView shortDramaSearchButton,
      @NonNull RecyclerView shortDramaSourceList, @NonNull TextView shortDramaSummary,
      @NonNull MaterialToolbar shortDramaToolbar) {
    this.rootView = rootView;
    this.shortDramaAppBar = shortDramaAppBar;
    this.shortDramaBack = shortDramaBack;
    this.shortDramaContent = shortDramaContent;
    this.shortDramaEmptyView = shortDramaEmptyView;
    this.shortDramaHeader = shortDramaHeader;
    this.shortDramaHistoryButton = shortDramaHistoryButton;
    this.shortDramaInput = shortDramaInput;
    this.shortDramaProgress = shortDramaProgress;
    this.shortDramaResultList = shortDramaResultList;
    this.shortDramaSearchButton = shortDramaSearchButton;
    this.shortDramaSourceList = shortDramaSourceList;
    this.shortDramaSummary = shortDramaSummary;
    this.shortDramaToolbar = shortDramaToolbar;
  }

  /**
   * Returns the CoordinatorLayout root with its declared type, so callers need no cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attachment, so the root's placement and layout params are left to the caller.
   */
  @NonNull
  public static ActivityShortDramaSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShortDramaSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the result is the layout root. Attaching here would make LayoutInflater
    // return parent, which the CoordinatorLayout cast in bind would reject.
    View root = inflater.inflate(R.layout.activity_short_drama_search, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding follows attachment, so a bind failure leaves the root inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityShortDramaSearchBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and its id is reported below.
    int id;
    missingId: {
      // Lookups run in this order and the first null ends the block. For example, if
      // shortDramaInput and shortDramaToolbar are both absent, id stays R.id.shortDramaInput and
      // the error names only that view.
      id = R.id.shortDramaAppBar;
      AppBarLayout shortDramaAppBar = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaAppBar == null) {
        break missingId;
      }

      id = R.id.shortDramaBack;
      ImageView shortDramaBack = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaBack == null) {
        break missingId;
      }

      id = R.id.shortDramaContent;
      ConstraintLayout shortDramaContent = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaContent == null) {
        break missingId;
      }

      id = R.id.shortDramaEmptyView;
      TextView shortDramaEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaEmptyView == null) {
        break missingId;
      }

      id = R.id.shortDramaHeader;
      LinearLayout shortDramaHeader = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaHeader == null) {
        break missingId;
      }

      id = R.id.shortDramaHistoryButton;
      ImageView shortDramaHistoryButton = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaHistoryButton == null) {
        break missingId;
      }

      id = R.id.shortDramaInput;
      EditText shortDramaInput = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaInput == null) {
        break missingId;
      }

      id = R.id.shortDramaProgress;
      ProgressBar shortDramaProgress = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaProgress == null) {
        break missingId;
      }

      id = R.id.shortDramaResultList;
      // Needs an actual RecyclerView. Another class under this id fails the inferred cast with
      // ClassCastException instead of the missing-view error.
      RecyclerView shortDramaResultList = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaResultList == null) {
        break missingId;
      }

      id = R.id.shortDramaSearchButton;
      ImageView shortDramaSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaSearchButton == null) {
        break missingId;
      }

      id = R.id.shortDramaSourceList;
      RecyclerView shortDramaSourceList = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaSourceList == null) {
        break missingId;
      }

      id = R.id.shortDramaSummary;
      TextView shortDramaSummary = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaSummary == null) {
        break missingId;
      }

      id = R.id.shortDramaToolbar;
      MaterialToolbar shortDramaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaToolbar == null) {
        break missingId;
      }

      // Only reached when all thirteen lookups succeed. The cast throws ClassCastException if the
      // layout's root is anything but a CoordinatorLayout.
      return new ActivityShortDramaSearchBinding((CoordinatorLayout) rootView, shortDramaAppBar,
          shortDramaBack, shortDramaContent, shortDramaEmptyView, shortDramaHeader,
          shortDramaHistoryButton, shortDramaInput, shortDramaProgress, shortDramaResultList,
          shortDramaSearchButton, shortDramaSourceList, shortDramaSummary, shortDramaToolbar);
    }
    // id still holds the failed lookup's value, and getResourceName turns it into a readable
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown at once, so no binding with some views missing is ever handed to a caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
