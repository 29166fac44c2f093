/*
 * Holds typed references to the views of the fragment_profile layout so callers read them as
 * fields instead of looking each one up by id. The inflate methods build the view tree from
 * R.layout.fragment_profile and hand its root to bind. bind finds each required child by id in a
 * fixed order and stops at the first one that is absent, throwing a NullPointerException that
 * names it. Otherwise it passes all found views to the private constructor. Every field is final
 * and set once, and getRoot returns the same ConstraintLayout the views were found under.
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
import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

/**
 * Implements ViewBinding so code that only knows the interface can still reach the root through
 * getRoot; the view fields are public and final, so callers read them directly but cannot reassign
 * them.
 */
public final class FragmentProfileBinding implements ViewBinding {
  /**
   * The root that bind received, kept private and exposed only through getRoot; it is typed as
   * ConstraintLayout because bind casts the root to that class before constructing.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below holds the view bind found under the root for the id of the same name;
   * none is null, because bind throws before construction if any lookup fails.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView avatarView;

  @NonNull
  public final TextView bioView;

  @NonNull
  public final LinearLayout btnAboutAuthor;

  @NonNull
  public final LinearLayout btnAboutAuthorGuest;

  @NonNull
  public final LinearLayout btnAppearance;

  @NonNull
  public final LinearLayout btnAppearanceGuest;

  @NonNull
  public final LinearLayout btnCoinGuide;

  @NonNull
  public final LinearLayout btnDownloadManager;

  @NonNull
  public final LinearLayout btnDownloadManagerGuest;

  @NonNull
  public final LinearLayout btnEditProfile;

  @NonNull
  public final LinearLayout btnFeedback;

  @NonNull
  public final LinearLayout btnHelp;

  @NonNull
  public final LinearLayout btnHelpGuest;

  @NonNull
  public final LinearLayout btnLeaderboard;

  /**
   * This and btnSignIn are the only MaterialButton fields; the other fourteen btn fields are
   * LinearLayout rows, so MaterialButton methods apply only to these two.
   */
  @NonNull
  public final MaterialButton btnLoginNow;

  @NonNull
  public final LinearLayout btnLogout;

  @NonNull
  public final LinearLayout btnRedeemCard;

  @NonNull
  public final MaterialButton btnSignIn;

  @NonNull
  public final LinearLayout coinBalanceContainer;

  @NonNull
  public final LinearLayout coinTotalContainer;

  @NonNull
  public final TextView coinsView;

  @NonNull
  public final TextView displayNameView;

  /**
   * bind sets no visibility or text on any view, including this section and profileSection, so
   * each view keeps whatever state the layout declares until the caller changes it.
   */
  @NonNull
  public final LinearLayout loggedOutSection;

  @NonNull
  public final TextView profileAdminBadge;

  @NonNull
  public final LinearLayout profileBadges;

  @NonNull
  public final TextView profileBanNotice;

  @NonNull
  public final TextView profileBannedBadge;

  /**
   * Found by id beneath the root like the others; it is a separate view from rootView, which is
   * the ConstraintLayout.
   */
  @NonNull
  public final SwipeRefreshLayout profileRefresh;

  @NonNull
  public final LinearLayout profileSection;

  @NonNull
  public final FrameLayout profileToolbar;

  @NonNull
  public final ImageView profileToolbarBack;

  @NonNull
  public final TextView profileToolbarTitle;

  @NonNull
  public final TextView signInStreakView;

  @NonNull
  public final TextView totalEarnedView;

  @NonNull
  public final TextView usernameView;

  /**
   * Private, so instances come only from bind, which has already checked every argument;
   * parameters follow the field order, and because many share a type (LinearLayout, TextView),
   * swapping two of them would still compile but wire the wrong views.
   */
  private FragmentProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageView avatarView, @NonNull TextView bioView,
      @NonNull LinearLayout btnAboutAuthor, @NonNull LinearLayout btnAboutAuthorGuest,
      @NonNull LinearLayout btnAppearance, @NonNull LinearLayout btnAppearanceGuest,
      @NonNull LinearLayout btnCoinGuide, @NonNull LinearLayout btnDownloadManager,
      @NonNull LinearLayout btnDownloadManagerGuest, @NonNull LinearLayout btnEditProfile,
      @NonNull LinearLayout btnFeedback, @NonNull LinearLayout btnHelp,
      @NonNull LinearLayout btnHelpGuest, @NonNull LinearLayout btnLeaderboard,
      @NonNull MaterialButton btnLoginNow, @NonNull LinearLayout btnLogout,
      @NonNull LinearLayout btnRedeemCard, @NonNull MaterialButton btnSignIn,
      @NonNull LinearLayout coinBalanceContainer, @NonNull LinearLayout coinTotalContainer,
      @NonNull TextView coinsView, @NonNull TextView displayNameView,
      @NonNull LinearLayout loggedOutSection, @NonNull TextView profileAdminBadge,
      @NonNull LinearLayout profileBadges, @NonNull TextView profileBanNotice,
      @NonNull TextView profileBannedBadge, @NonNull SwipeRefreshLayout profileRefresh,
      @NonNull LinearLayout profileSection, @NonNull FrameLayout profileToolbar,
      @NonNull ImageView profileToolbarBack, @NonNull TextView profileToolbarTitle,
      @NonNull TextView signInStreakView, @NonNull TextView totalEarnedView,
      @NonNull TextView usernameView) {
    // Plain assignments with no null checks; the non-null guarantee rests entirely on bind
    // rejecting missing views before calling here.
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.avatarView = avatarView;
    this.bioView = bioView;
    this.btnAboutAuthor = btnAboutAuthor;
    this.btnAboutAuthorGuest = btnAboutAuthorGuest;
    this.btnAppearance = btnAppearance;
    this.btnAppearanceGuest = btnAppearanceGuest;
    this.btnCoinGuide = btnCoinGuide;
    this.btnDownloadManager = btnDownloadManager;
    this.btnDownloadManagerGuest = btnDownloadManagerGuest;
    this.btnEditProfile = btnEditProfile;
    this.btnFeedback = btnFeedback;
    this.btnHelp = btnHelp;
    this.btnHelpGuest = btnHelpGuest;
    this.btnLeaderboard = btnLeaderboard;
    this.btnLoginNow = btnLoginNow;
    this.btnLogout = btnLogout;
    this.btnRedeemCard = btnRedeemCard;
    this.btnSignIn = btnSignIn;
    this.coinBalanceContainer = coinBalanceContainer;
    this.coinTotalContainer = coinTotalContainer;
    this.coinsView = coinsView;
    this.displayNameView = displayNameView;
    this.loggedOutSection = loggedOutSection;
    this.profileAdminBadge = profileAdminBadge;
    this.profileBadges = profileBadges;
    this.profileBanNotice = profileBanNotice;
    this.profileBannedBadge = profileBannedBadge;
    this.profileRefresh = profileRefresh;
    this.profileSection = profileSection;
    this.profileToolbar = profileToolbar;
    this.profileToolbarBack = profileToolbarBack;
    this.profileToolbarTitle = profileToolbarTitle;
    this.signInStreakView = signInStreakView;
    this.totalEarnedView = totalEarnedView;
    this.usernameView = usernameView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the exact root passed to bind, with the narrower ConstraintLayout type allowed as a
    // covariant override of ViewBinding's getRoot.
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout parameters declared on the layout's root are not resolved against any
    // container; use the three-argument form when the parent is known.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null because it receives addView.
   */
  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so LayoutInflater returns the inflated root rather than
    // parent; a non-null parent is still used to build the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      // Attaching after inflation gives the same end state as letting the inflater attach, while
      // keeping root as the value handed to bind.
      parent.addView(root);
    }
    // bind runs after attaching, so if a view is missing, the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Works on any view tree, including one inflated elsewhere, provided every id below is found
   * under it and the root is a ConstraintLayout; otherwise it throws a NullPointerException for a
   * missing id or a ClassCastException from the final cast.
   */
  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Each lookup stores its id before searching, so when a break leaves this labeled block, id
    // still names the view that was not found; a successful run returns from inside and never
    // reaches the code after it.
    missingId: {
      // Lookups run in field order and stop at the first failure; e.g. if appBarLayout is present
      // but avatarView is absent, the break at the second check leaves id equal to
      // R.id.avatarView, and no later view is searched.
      id = R.id.appBarLayout;
      // Returns null when no view with this id exists under rootView; the generic result is cast
      // at this assignment, so a view of another class carrying this id fails here with a
      // ClassCastException instead of taking the missing-id path.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.avatarView;
      ImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.bioView;
      TextView bioView = ViewBindings.findChildViewById(rootView, id);
      if (bioView == null) {
        break missingId;
      }

      id = R.id.btnAboutAuthor;
      LinearLayout btnAboutAuthor = ViewBindings.findChildViewById(rootView, id);
      if (btnAboutAuthor == null) {
        break missingId;
      }

      id = R.id.btnAboutAuthorGuest;
      LinearLayout btnAboutAuthorGuest = ViewBindings.findChildViewById(rootView, id);
      if (btnAboutAuthorGuest == null) {
        break missingId;
      }

      id = R.id.btnAppearance;
      LinearLayout btnAppearance = ViewBindings.findChildViewById(rootView, id);
      if (btnAppearance == null) {
        break missingId;
      }

      id = R.id.btnAppearanceGuest;
      LinearLayout btnAppearanceGuest = ViewBindings.findChildViewById(rootView, id);
      if (btnAppearanceGuest == null) {
        break missingId;
      }

      id = R.id.btnCoinGuide;
      LinearLayout btnCoinGuide = ViewBindings.findChildViewById(rootView, id);
      if (btnCoinGuide == null) {
        break missingId;
      }

      id = R.id.btnDownloadManager;
      LinearLayout btnDownloadManager = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadManager == null) {
        break missingId;
      }

      id = R.id.btnDownloadManagerGuest;
      LinearLayout btnDownloadManagerGuest = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadManagerGuest == null) {
        break missingId;
      }

      id = R.id.btnEditProfile;
      LinearLayout btnEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      id = R.id.btnFeedback;
      LinearLayout btnFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnFeedback == null) {
        break missingId;
      }

      id = R.id.btnHelp;
      LinearLayout btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.btnHelpGuest;
      LinearLayout btnHelpGuest = ViewBindings.findChildViewById(rootView, id);
      if (btnHelpGuest == null) {
        break missingId;
      }

      id = R.id.btnLeaderboard;
      LinearLayout btnLeaderboard = ViewBindings.findChildViewById(rootView, id);
      if (btnLeaderboard == null) {
        break missingId;
      }

      id = R.id.btnLoginNow;
      MaterialButton btnLoginNow = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginNow == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      LinearLayout btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnRedeemCard;
      LinearLayout btnRedeemCard = ViewBindings.findChildViewById(rootView, id);
      if (btnRedeemCard == null) {
        break missingId;
      }

      id = R.id.btnSignIn;
      MaterialButton btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.coinBalanceContainer;
      LinearLayout coinBalanceContainer = ViewBindings.findChildViewById(rootView, id);
      if (coinBalanceContainer == null) {
        break missingId;
      }

      id = R.id.coinTotalContainer;
      LinearLayout coinTotalContainer = ViewBindings.findChildViewById(rootView, id);
      if (coinTotalContainer == null) {
        break missingId;
      }

      id = R.id.coinsView;
      TextView coinsView = ViewBindings.findChildViewById(rootView, id);
      if (coinsView == null) {
        break missingId;
      }

      id = R.id.displayNameView;
      TextView displayNameView = ViewBindings.findChildViewById(rootView, id);
      if (displayNameView == null) {
        break missingId;
      }

      id = R.id.loggedOutSection;
      LinearLayout loggedOutSection = ViewBindings.findChildViewById(rootView, id);
      if (loggedOutSection == null) {
        break missingId;
      }

      id = R.id.profileAdminBadge;
      TextView profileAdminBadge = ViewBindings.findChildViewById(rootView, id);
      if (profileAdminBadge == null) {
        break missingId;
      }

      id = R.id.profileBadges;
      LinearLayout profileBadges = ViewBindings.findChildViewById(rootView, id);
      if (profileBadges == null) {
        break missingId;
      }

      id = R.id.profileBanNotice;
      TextView profileBanNotice = ViewBindings.findChildViewById(rootView, id);
      if (profileBanNotice == null) {
        break missingId;
      }

      id = R.id.profileBannedBadge;
      TextView profileBannedBadge = ViewBindings.findChildViewById(rootView, id);
      if (profileBannedBadge == null) {
        break missingId;
      }

      id = R.id.profileRefresh;
      SwipeRefreshLayout profileRefresh = ViewBindings.findChildViewById(rootView, id);
      if (profileRefresh == null) {
        break missingId;
      }

      id = R.id.profileSection;
      LinearLayout profileSection = ViewBindings.findChildViewById(rootView, id);
      if (profileSection == null) {
        break missingId;
      }

      id = R.id.profileToolbar;
      FrameLayout profileToolbar = ViewBindings.findChildViewById(rootView, id);
      if (profileToolbar == null) {
        break missingId;
      }

      id = R.id.profileToolbarBack;
      ImageView profileToolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (profileToolbarBack == null) {
        break missingId;
      }

      id = R.id.profileToolbarTitle;
      TextView profileToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (profileToolbarTitle == null) {
        break missingId;
      }

      id = R.id.signInStreakView;
      TextView signInStreakView = ViewBindings.findChildViewById(rootView, id);
      if (signInStreakView == null) {
        break missingId;
      }

      id = R.id.totalEarnedView;
      TextView totalEarnedView = ViewBindings.findChildViewById(rootView, id);
      if (totalEarnedView == null) {
        break missingId;
      }

      // Last lookup; once it passes, every local is non-null and control falls through to the
      // return.
      id = R.id.usernameView;
      TextView usernameView = ViewBindings.findChildViewById(rootView, id);
      if (usernameView == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast requires the layout root to be a
      // ConstraintLayout, and arguments must match the constructor's positional order.
      return new FragmentProfileBinding((ConstraintLayout) rootView, appBarLayout, avatarView,
          bioView, btnAboutAuthor, btnAboutAuthorGuest, btnAppearance, btnAppearanceGuest,
          btnCoinGuide, btnDownloadManager, btnDownloadManagerGuest, btnEditProfile, btnFeedback,
          btnHelp, btnHelpGuest, btnLeaderboard, btnLoginNow, btnLogout, btnRedeemCard, btnSignIn,
          coinBalanceContainer, coinTotalContainer, coinsView, displayNameView, loggedOutSection,
          profileAdminBadge, profileBadges, profileBanNotice, profileBannedBadge, profileRefresh,
          profileSection, profileToolbar, profileToolbarBack, profileToolbarTitle, signInStreakView,
          totalEarnedView, usernameView);
    }
    // Turns the numeric id into its full resource name in package:type/entry form, e.g.
    // R.id.avatarView becomes com.gartaria.app:id/avatarView, so the message names the view rather
    // than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // For that example, the message reads "Missing required view with ID:
    // com.gartaria.app:id/avatarView".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
