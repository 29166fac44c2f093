/*
 * Binds the views of the activity_leaderboard layout, whose root is a CoordinatorLayout, to typed
 * fields. The inflate overloads create that tree and pass its root to bind. bind looks up seven
 * descendants by ID in field order and throws a NullPointerException naming the first one missing.
 * Otherwise it builds an instance whose root is stored both privately and as the public
 * rootContainer.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.gartaria.app.R;

public final class ActivityLeaderboardBinding implements ViewBinding {
  /**
   * Backs getRoot and holds the same object as rootContainer, since both are cast from the one
   * rootView given to bind.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView leaderboardBack;

  @NonNull
  public final RecyclerView leaderboardList;

  @NonNull
  public final TabLayout leaderboardTabs;

  @NonNull
  public final MaterialCardView leaderboardTabsCard;

  @NonNull
  public final TextView leaderboardTitle;

  @NonNull
  public final LinearLayout leaderboardToolbar;

  /**
   * Set by casting rootView rather than by lookup, since the search only covers views below the
   * root.
   */
  @NonNull
  public final CoordinatorLayout rootContainer;

  private ActivityLeaderboardBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull ImageView leaderboardBack,
      @NonNull RecyclerView leaderboardList, @NonNull TabLayout leaderboardTabs,
      @NonNull MaterialCardView leaderboardTabsCard, @NonNull TextView leaderboardTitle,
      @NonNull LinearLayout leaderboardToolbar, @NonNull CoordinatorLayout rootContainer) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.leaderboardBack = leaderboardBack;
    this.leaderboardList = leaderboardList;
    this.leaderboardTabs = leaderboardTabs;
    this.leaderboardTabsCard = leaderboardTabsCard;
    this.leaderboardTitle = leaderboardTitle;
    this.leaderboardToolbar = leaderboardToolbar;
    this.rootContainer = rootContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLeaderboardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's layout attributes get no LayoutParams from the inflater, and the
    // root is left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLeaderboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always refused to the inflater and done by hand. That way root is the layout's
    // own CoordinatorLayout rather than the parent the inflater returns when attaching.
    View root = inflater.inflate(R.layout.activity_leaderboard, parent, false);
    if (attachToParent) {
      // When attachToParent is true with a null parent, this throws NullPointerException before
      // bind is reached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLeaderboardBinding bind(@NonNull View rootView) {
    // Declared before the labeled block so that, after a break, it still names the lookup that
    // failed.
    int id;
    missingId: {
      // Each step assigns id before searching, so with leaderboardBack and leaderboardTabs both
      // missing, the break happens at leaderboardBack and the message names only that ID.
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.leaderboardBack;
      ImageView leaderboardBack = ViewBindings.findChildViewById(rootView, id);
      if (leaderboardBack == null) {
        break missingId;
      }

      id = R.id.leaderboardList;
      RecyclerView leaderboardList = ViewBindings.findChildViewById(rootView, id);
      if (leaderboardList == null) {
        break missingId;
      }

      id = R.id.leaderboardTabs;
      TabLayout leaderboardTabs = ViewBindings.findChildViewById(rootView, id);
      if (leaderboardTabs == null) {
        break missingId;
      }

      id = R.id.leaderboardTabsCard;
      MaterialCardView leaderboardTabsCard = ViewBindings.findChildViewById(rootView, id);
      if (leaderboardTabsCard == null) {
        break missingId;
      }

      id = R.id.leaderboardTitle;
      TextView leaderboardTitle = ViewBindings.findChildViewById(rootView, id);
      if (leaderboardTitle == null) {
        break missingId;
      }

      id = R.id.leaderboardToolbar;
      LinearLayout leaderboardToolbar = ViewBindings.findChildViewById(rootView, id);
      if (leaderboardToolbar == null) {
        break missingId;
      }

      // Runs after all seven lookups, so a root of another type throws ClassCastException only
      // once every required descendant has been found.
      CoordinatorLayout rootContainer = (CoordinatorLayout) rootView;

      return new ActivityLeaderboardBinding((CoordinatorLayout) rootView, appBar, leaderboardBack,
          leaderboardList, leaderboardTabs, leaderboardTabsCard, leaderboardTitle, leaderboardToolbar,
          rootContainer);
    }
    // Reached only through a break. The name read here has the package:type/entry form, for
    // example ending in id/leaderboardList when that view is the first one absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
