/*
 * Gives typed access to nine views beneath the ConstraintLayout root of
 * R.layout.fragment_resource_posts. inflate builds the tree, optionally adds it to a parent, and
 * passes the root to bind. bind looks up each view by id in field order, then either constructs
 * the object with all of them or throws a NullPointerException naming the first id it could not
 * find.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.gartaria.app.R;

/**
 * Fields are public and final, set once by the private constructor; getRoot is the only way to
 * reach the root.
 */
public final class FragmentResourcePostsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final MaterialCardView bannedCard;

  @NonNull
  public final TextView bannedMessage;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final ExtendedFloatingActionButton fabCreate;

  @NonNull
  public final RecyclerView resourceRecyclerView;

  @NonNull
  public final MaterialToolbar resourceToolbar;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Private and reached only from bind; bannedMessage and emptyText are both TextView, so swapping
   * them would compile but bind the wrong views.
   */
  private FragmentResourcePostsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull MaterialCardView bannedCard,
      @NonNull TextView bannedMessage, @NonNull TextView emptyText, @NonNull LinearLayout emptyView,
      @NonNull ExtendedFloatingActionButton fabCreate,
      @NonNull RecyclerView resourceRecyclerView, @NonNull MaterialToolbar resourceToolbar,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bannedCard = bannedCard;
    this.bannedMessage = bannedMessage;
    this.emptyText = emptyText;
    this.emptyView = emptyView;
    this.fabCreate = fabCreate;
    this.resourceRecyclerView = resourceRecyclerView;
    this.resourceToolbar = resourceToolbar;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentResourcePostsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentResourcePostsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps LayoutInflater returning the root instead of parent; a non-null parent
    // still supplies layout parameters, and parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_resource_posts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentResourcePostsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // id is updated before each lookup, so a break leaves it naming the first missing view; e.g.
    // if emptyText is absent, appBarLayout, bannedCard and bannedMessage were already found, and
    // fabCreate onward is never searched.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bannedCard;
      MaterialCardView bannedCard = ViewBindings.findChildViewById(rootView, id);
      if (bannedCard == null) {
        break missingId;
      }

      id = R.id.bannedMessage;
      TextView bannedMessage = ViewBindings.findChildViewById(rootView, id);
      if (bannedMessage == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.fabCreate;
      // A view with this id that is not an ExtendedFloatingActionButton fails at this assignment
      // with a ClassCastException, not through the missing-id message.
      ExtendedFloatingActionButton fabCreate = ViewBindings.findChildViewById(rootView, id);
      if (fabCreate == null) {
        break missingId;
      }

      id = R.id.resourceRecyclerView;
      RecyclerView resourceRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (resourceRecyclerView == null) {
        break missingId;
      }

      id = R.id.resourceToolbar;
      MaterialToolbar resourceToolbar = ViewBindings.findChildViewById(rootView, id);
      if (resourceToolbar == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed; throws ClassCastException if the root is not
      // a ConstraintLayout.
      return new FragmentResourcePostsBinding((ConstraintLayout) rootView, appBarLayout, bannedCard,
          bannedMessage, emptyText, emptyView, fabCreate, resourceRecyclerView, resourceToolbar,
          swipeRefresh);
    }
    // getResourceName yields the package:type/entry form, e.g. com.gartaria.app:id/swipeRefresh,
    // which is appended to the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
