/*
 * Gives typed access to the views of the activity_about_author layout. inflate builds the view
 * tree from that layout and hands its root to bind, which looks up each required child by id and
 * passes them all to the private constructor, so every public field is non-null once an instance
 * exists. A missing child stops bind with a NullPointerException that names its id, and a root
 * that is not a ConstraintLayout fails the cast. getRoot returns the same root view that bind
 * received.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.gartaria.app.R;

public final class ActivityAboutAuthorBinding implements ViewBinding {
  /**
   * The view passed to bind, kept for getRoot; bind casts it to ConstraintLayout, so a root of any
   * other type fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView authorAvatarView;

  @NonNull
  public final TextView authorBioView;

  @NonNull
  public final TextView authorNameView;

  @NonNull
  public final LinearLayout authorPostsContainer;

  @NonNull
  public final TextView authorPostsEmptyView;

  @NonNull
  public final TextView authorPostsHeader;

  @NonNull
  public final SwipeRefreshLayout authorRefreshLayout;

  @NonNull
  public final FrameLayout authorToolbar;

  @NonNull
  public final ImageView authorToolbarBack;

  @NonNull
  public final TextView authorToolbarTitle;

  /**
   * Holds the same object as rootView, since bind casts the root itself instead of looking up a
   * child for it.
   */
  @NonNull
  public final ConstraintLayout main;

  /**
   * Private so instances only come from bind, which has already checked each argument for null.
   */
  private ActivityAboutAuthorBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageView authorAvatarView,
      @NonNull TextView authorBioView, @NonNull TextView authorNameView,
      @NonNull LinearLayout authorPostsContainer, @NonNull TextView authorPostsEmptyView,
      @NonNull TextView authorPostsHeader, @NonNull SwipeRefreshLayout authorRefreshLayout,
      @NonNull FrameLayout authorToolbar, @NonNull ImageView authorToolbarBack,
      @NonNull TextView authorToolbarTitle, @NonNull ConstraintLayout main) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.authorAvatarView = authorAvatarView;
    this.authorBioView = authorBioView;
    this.authorNameView = authorNameView;
    this.authorPostsContainer = authorPostsContainer;
    this.authorPostsEmptyView = authorPostsEmptyView;
    this.authorPostsHeader = authorPostsHeader;
    this.authorRefreshLayout = authorRefreshLayout;
    this.authorToolbar = authorToolbar;
    this.authorToolbarBack = authorToolbarBack;
    this.authorToolbarTitle = authorToolbarTitle;
    this.main = main;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutAuthorBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is built without parent layout params and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutAuthorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params that fit it; attachToRoot stays
    // false and the add happens below, so the root is added at most once. When attachToParent is
    // true, parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_about_author, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutAuthorBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out of the block to report its id below.
    int id;
    // Lookups run in a fixed order, so when several views are missing only the first is reported:
    // with authorBioView and authorToolbar both absent, id still holds R.id.authorBioView when the
    // block is left.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.authorAvatarView;
      ImageView authorAvatarView = ViewBindings.findChildViewById(rootView, id);
      if (authorAvatarView == null) {
        break missingId;
      }

      id = R.id.authorBioView;
      TextView authorBioView = ViewBindings.findChildViewById(rootView, id);
      if (authorBioView == null) {
        break missingId;
      }

      id = R.id.authorNameView;
      TextView authorNameView = ViewBindings.findChildViewById(rootView, id);
      if (authorNameView == null) {
        break missingId;
      }

      id = R.id.authorPostsContainer;
      LinearLayout authorPostsContainer = ViewBindings.findChildViewById(rootView, id);
      if (authorPostsContainer == null) {
        break missingId;
      }

      id = R.id.authorPostsEmptyView;
      TextView authorPostsEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (authorPostsEmptyView == null) {
        break missingId;
      }

      id = R.id.authorPostsHeader;
      TextView authorPostsHeader = ViewBindings.findChildViewById(rootView, id);
      if (authorPostsHeader == null) {
        break missingId;
      }

      id = R.id.authorRefreshLayout;
      SwipeRefreshLayout authorRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (authorRefreshLayout == null) {
        break missingId;
      }

      id = R.id.authorToolbar;
      FrameLayout authorToolbar = ViewBindings.findChildViewById(rootView, id);
      if (authorToolbar == null) {
        break missingId;
      }

      id = R.id.authorToolbarBack;
      ImageView authorToolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (authorToolbarBack == null) {
        break missingId;
      }

      id = R.id.authorToolbarTitle;
      TextView authorToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (authorToolbarTitle == null) {
        break missingId;
      }

      // The root itself is bound as main, with no lookup and no null check.
      ConstraintLayout main = (ConstraintLayout) rootView;

      return new ActivityAboutAuthorBinding((ConstraintLayout) rootView, appBarLayout,
          authorAvatarView, authorBioView, authorNameView, authorPostsContainer,
          authorPostsEmptyView, authorPostsHeader, authorRefreshLayout, authorToolbar,
          authorToolbarBack, authorToolbarTitle, main);
    }
    // Reached only by a break; id then holds the id of the first view that was not found, and
    // getResourceName turns it into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
