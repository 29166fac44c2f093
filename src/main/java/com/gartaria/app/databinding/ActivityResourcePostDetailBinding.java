/*
 * Binds the thirteen child views of the activity_resource_post_detail layout, including a
 * SwipeRefreshLayout, an image container and several text fields, to final fields of one object.
 * The two inflate overloads differ only in whether a parent is supplied. Both inflate without
 * attaching, optionally add the root to the parent, then call bind. bind checks each id in turn
 * and throws at the first one absent. When all are found it casts the root to ConstraintLayout and
 * constructs the instance, whose getRoot returns that root.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public final class ActivityResourcePostDetailBinding implements ViewBinding {
  /**
   * Root of the detail layout, returned by getRoot and cast from the View that bind receives.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView detailAdminBadge;

  @NonNull
  public final ImageView detailAvatar;

  @NonNull
  public final TextView detailContent;

  @NonNull
  public final TextView detailCost;

  @NonNull
  public final TextView detailCreatedAt;

  @NonNull
  public final LinearLayout detailImagesContainer;

  /**
   * Must be a SwipeRefreshLayout, because bind's inferred cast rejects any other class under this
   * id.
   */
  @NonNull
  public final SwipeRefreshLayout detailRefresh;

  @NonNull
  public final TextView detailReviewedInfo;

  @NonNull
  public final TextView detailStatus;

  @NonNull
  public final TextView detailTitle;

  @NonNull
  public final MaterialToolbar detailToolbar;

  @NonNull
  public final TextView detailUsername;

  /**
   * Reachable only through bind, so every field is guaranteed non-null once an instance exists.
   */
  private ActivityResourcePostDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull TextView detailAdminBadge,
      @NonNull ImageView detailAvatar, @NonNull TextView detailContent, @NonNull TextView detailCost,
      @NonNull TextView detailCreatedAt, @NonNull LinearLayout detailImagesContainer,
      @NonNull SwipeRefreshLayout detailRefresh, @NonNull TextView detailReviewedInfo,
      @NonNull TextView detailStatus, @NonNull TextView detailTitle,
      @NonNull MaterialToolbar detailToolbar, @NonNull TextView detailUsername) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.detailAdminBadge = detailAdminBadge;
    this.detailAvatar = detailAvatar;
    this.detailContent = detailContent;
    this.detailCost = detailCost;
    this.detailCreatedAt = detailCreatedAt;
    this.detailImagesContainer = detailImagesContainer;
    this.detailRefresh = detailRefresh;
    this.detailReviewedInfo = detailReviewedInfo;
    this.detailStatus = detailStatus;
    this.detailTitle = detailTitle;
    this.detailToolbar = detailToolbar;
    this.detailUsername = detailUsername;
  }

  /**
   * Covariant override: callers receive ConstraintLayout rather than View.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root stays detached and gets no parent layout params.
   */
  @NonNull
  public static ActivityResourcePostDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResourcePostDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the returned View as the layout root, because a true flag would make
    // inflate return parent. parent is still used to build layout params for the root.
    View root = inflater.inflate(R.layout.activity_resource_post_detail, parent, false);
    // Requires a non-null parent when attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind fails after the addView above, the exception propagates with the root already in
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityResourcePostDetailBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and its id is reported below.
    int id;
    missingId: {
      // Checks run top to bottom and the first miss ends the block. For example, if detailCost is
      // absent, id equals R.id.detailCost and the views after it are never looked up.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.detailAdminBadge;
      // A view found under this id but of another class makes the inferred cast throw
      // ClassCastException, which the missing-view message does not cover.
      TextView detailAdminBadge = ViewBindings.findChildViewById(rootView, id);
      if (detailAdminBadge == null) {
        break missingId;
      }

      id = R.id.detailAvatar;
      ImageView detailAvatar = ViewBindings.findChildViewById(rootView, id);
      if (detailAvatar == null) {
        break missingId;
      }

      id = R.id.detailContent;
      TextView detailContent = ViewBindings.findChildViewById(rootView, id);
      if (detailContent == null) {
        break missingId;
      }

      id = R.id.detailCost;
      TextView detailCost = ViewBindings.findChildViewById(rootView, id);
      if (detailCost == null) {
        break missingId;
      }

      id = R.id.detailCreatedAt;
      TextView detailCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (detailCreatedAt == null) {
        break missingId;
      }

      id = R.id.detailImagesContainer;
      LinearLayout detailImagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailImagesContainer == null) {
        break missingId;
      }

      id = R.id.detailRefresh;
      SwipeRefreshLayout detailRefresh = ViewBindings.findChildViewById(rootView, id);
      if (detailRefresh == null) {
        break missingId;
      }

      id = R.id.detailReviewedInfo;
      TextView detailReviewedInfo = ViewBindings.findChildViewById(rootView, id);
      if (detailReviewedInfo == null) {
        break missingId;
      }

      id = R.id.detailStatus;
      TextView detailStatus = ViewBindings.findChildViewById(rootView, id);
      if (detailStatus == null) {
        break missingId;
      }

      id = R.id.detailTitle;
      TextView detailTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailTitle == null) {
        break missingId;
      }

      id = R.id.detailToolbar;
      MaterialToolbar detailToolbar = ViewBindings.findChildViewById(rootView, id);
      if (detailToolbar == null) {
        break missingId;
      }

      id = R.id.detailUsername;
      TextView detailUsername = ViewBindings.findChildViewById(rootView, id);
      if (detailUsername == null) {
        break missingId;
      }

      // Reached only after all thirteen checks pass. If the layout root is not a ConstraintLayout,
      // the cast throws ClassCastException.
      return new ActivityResourcePostDetailBinding((ConstraintLayout) rootView, appBarLayout,
          detailAdminBadge, detailAvatar, detailContent, detailCost, detailCreatedAt,
          detailImagesContainer, detailRefresh, detailReviewedInfo, detailStatus, detailTitle,
          detailToolbar, detailUsername);
    }
    // id holds the lookup that failed, and getResourceName expands it to package:type/entry for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views fail immediately, so a layout that no longer matches this class is caught when
    // it is bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
