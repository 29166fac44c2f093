/*
 * Inflates or wraps the R.layout.item_leaderboard view tree and holds typed references to its
 * LinearLayout root and seven child views. Both inflate overloads end in bind, which looks up
 * every child by id in a fixed order and builds the instance only if all of them are found. The
 * references are final, so a caller can keep one instance per inflated row and reuse it without
 * repeating the lookups. A missing id stops binding with a NullPointerException that names that
 * id's resource.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class ItemLeaderboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView leaderboardAdminBadge;

  @NonNull
  public final ImageView leaderboardAvatar;

  @NonNull
  public final TextView leaderboardDisplayName;

  @NonNull
  public final TextView leaderboardMetricLabel;

  @NonNull
  public final TextView leaderboardMetricValue;

  @NonNull
  public final TextView leaderboardUsername;

  @NonNull
  public final TextView rankView;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private ItemLeaderboardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView leaderboardAdminBadge, @NonNull ImageView leaderboardAvatar,
      @NonNull TextView leaderboardDisplayName, @NonNull TextView leaderboardMetricLabel,
      @NonNull TextView leaderboardMetricValue, @NonNull TextView leaderboardUsername,
      @NonNull TextView rankView) {
    this.rootView = rootView;
    this.leaderboardAdminBadge = leaderboardAdminBadge;
    this.leaderboardAvatar = leaderboardAvatar;
    this.leaderboardDisplayName = leaderboardDisplayName;
    this.leaderboardMetricLabel = leaderboardMetricLabel;
    this.leaderboardMetricValue = leaderboardMetricValue;
    this.leaderboardUsername = leaderboardUsername;
    this.rankView = rankView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLeaderboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is detached and has no layout
    // parameters taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLeaderboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so the root's layout parameters can be built for it.
    // Attaching is left to the next step, so a true attachToParent needs a non-null parent, or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_leaderboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLeaderboardBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup. When a lookup returns null and breaks out, id
    // still holds the id that failed, and the code below uses it for the message. Lookups run in
    // field order, so the first missing view is the one reported.
    missingId: {
      id = R.id.leaderboardAdminBadge;
      TextView leaderboardAdminBadge = ViewBindings.findChildViewById(rootView, id);
      if (leaderboardAdminBadge == null) {
        break missingId;
      }

      id = R.id.leaderboardAvatar;
      ImageView leaderboardAvatar = ViewBindings.findChildViewById(rootView, id);
      if (leaderboardAvatar == null) {
        break missingId;
      }

      id = R.id.leaderboardDisplayName;
      TextView leaderboardDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (leaderboardDisplayName == null) {
        break missingId;
      }

      id = R.id.leaderboardMetricLabel;
      TextView leaderboardMetricLabel = ViewBindings.findChildViewById(rootView, id);
      if (leaderboardMetricLabel == null) {
        break missingId;
      }

      id = R.id.leaderboardMetricValue;
      TextView leaderboardMetricValue = ViewBindings.findChildViewById(rootView, id);
      if (leaderboardMetricValue == null) {
        break missingId;
      }

      id = R.id.leaderboardUsername;
      TextView leaderboardUsername = ViewBindings.findChildViewById(rootView, id);
      if (leaderboardUsername == null) {
        break missingId;
      }

      id = R.id.rankView;
      TextView rankView = ViewBindings.findChildViewById(rootView, id);
      if (rankView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a LinearLayout.
      return new ItemLeaderboardBinding((LinearLayout) rootView, leaderboardAdminBadge,
          leaderboardAvatar, leaderboardDisplayName, leaderboardMetricLabel, leaderboardMetricValue,
          leaderboardUsername, rankView);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
