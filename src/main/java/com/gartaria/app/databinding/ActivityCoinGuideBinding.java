/*
 * Holds typed references to the views of the activity_coin_guide layout so callers can reach each
 * one without their own findViewById calls. The inflate overloads build the view tree from that
 * layout and hand its root to bind. bind looks up every required child by id, stops at the first
 * one that is absent, and otherwise passes them all to the private constructor. The result is a
 * set of final fields fixed at construction, and getRoot returns the ConstraintLayout that bind
 * was given.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

/**
 * Every field is final and set only by the private constructor, so an instance always reflects the
 * one view tree passed to bind; binding a different tree means building a new instance.
 */
public final class ActivityCoinGuideBinding implements ViewBinding {
  /**
   * The top of the bound tree, returned by getRoot; bind casts its argument to ConstraintLayout,
   * so the layout's root must be that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The ad group (button, card, loading indicator, status, subtitle, title) is the first group
   * bind looks up, in this same order.
   */
  @NonNull
  public final MaterialButton adButton;

  @NonNull
  public final MaterialCardView adCard;

  @NonNull
  public final ProgressBar adLoadingIndicator;

  @NonNull
  public final TextView adStatus;

  @NonNull
  public final TextView adSubtitle;

  @NonNull
  public final TextView adTitle;

  /**
   * The app bar, the back image, and the guide's title and content text come between the ad group
   * and the coin purchase group in bind's lookup order.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView coinGuideBack;

  @NonNull
  public final TextView coinGuideContent;

  @NonNull
  public final TextView coinGuideTitle;

  /**
   * The coin purchase group has the same six kinds of view as the ad group: button, card,
   * indicator, status, subtitle and title.
   */
  @NonNull
  public final MaterialButton coinPurchaseButton;

  @NonNull
  public final MaterialCardView coinPurchaseCard;

  @NonNull
  public final ProgressBar coinPurchaseLoadingIndicator;

  @NonNull
  public final TextView coinPurchaseStatus;

  @NonNull
  public final TextView coinPurchaseSubtitle;

  @NonNull
  public final TextView coinPurchaseTitle;

  /**
   * The result of findChildViewById is assigned straight to LinearLayout and NestedScrollView
   * here, so the layout must use those classes or subclasses, or the assignment in bind fails with
   * a ClassCastException.
   */
  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * The task section views are an empty view, a list container, a loading indicator, a login hint
   * and a section header.
   */
  @NonNull
  public final TextView taskEmptyView;

  @NonNull
  public final LinearLayout taskListContainer;

  @NonNull
  public final ProgressBar taskLoadingIndicator;

  @NonNull
  public final TextView taskLoginHint;

  @NonNull
  public final TextView taskSectionHeader;

  /**
   * The yywd ad group mirrors the ad group's six views and is the last group bind checks, so its
   * views are looked up only if every earlier view was found.
   */
  @NonNull
  public final MaterialButton yywdAdButton;

  @NonNull
  public final MaterialCardView yywdAdCard;

  @NonNull
  public final ProgressBar yywdAdLoadingIndicator;

  @NonNull
  public final TextView yywdAdStatus;

  @NonNull
  public final TextView yywdAdSubtitle;

  @NonNull
  public final TextView yywdAdTitle;

  /**
   * Only bind calls this, after it has checked each argument against null; the constructor itself
   * does no checks and only stores the arguments in field order.
   */
  private ActivityCoinGuideBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton adButton, @NonNull MaterialCardView adCard,
      @NonNull ProgressBar adLoadingIndicator, @NonNull TextView adStatus,
      @NonNull TextView adSubtitle, @NonNull TextView adTitle, @NonNull AppBarLayout appBarLayout,
      @NonNull ImageView coinGuideBack, @NonNull TextView coinGuideContent,
      @NonNull TextView coinGuideTitle, @NonNull MaterialButton coinPurchaseButton,
      @NonNull MaterialCardView coinPurchaseCard,
      @NonNull ProgressBar coinPurchaseLoadingIndicator, @NonNull TextView coinPurchaseStatus,
      @NonNull TextView coinPurchaseSubtitle, @NonNull TextView coinPurchaseTitle,
      @NonNull LinearLayout contentContainer, @NonNull NestedScrollView scrollView,
      @NonNull TextView taskEmptyView, @NonNull LinearLayout taskListContainer,
      @NonNull ProgressBar taskLoadingIndicator, @NonNull TextView taskLoginHint,
      @NonNull TextView taskSectionHeader, @NonNull MaterialButton yywdAdButton,
      @NonNull MaterialCardView yywdAdCard, @NonNull ProgressBar yywdAdLoadingIndicator,
      @NonNull TextView yywdAdStatus, @NonNull TextView yywdAdSubtitle,
      @NonNull TextView yywdAdTitle) {
    this.rootView = rootView;
    this.adButton = adButton;
    this.adCard = adCard;
    this.adLoadingIndicator = adLoadingIndicator;
    this.adStatus = adStatus;
    this.adSubtitle = adSubtitle;
    this.adTitle = adTitle;
    this.appBarLayout = appBarLayout;
    this.coinGuideBack = coinGuideBack;
    this.coinGuideContent = coinGuideContent;
    this.coinGuideTitle = coinGuideTitle;
    this.coinPurchaseButton = coinPurchaseButton;
    this.coinPurchaseCard = coinPurchaseCard;
    this.coinPurchaseLoadingIndicator = coinPurchaseLoadingIndicator;
    this.coinPurchaseStatus = coinPurchaseStatus;
    this.coinPurchaseSubtitle = coinPurchaseSubtitle;
    this.coinPurchaseTitle = coinPurchaseTitle;
    this.contentContainer = contentContainer;
    this.scrollView = scrollView;
    this.taskEmptyView = taskEmptyView;
    this.taskListContainer = taskListContainer;
    this.taskLoadingIndicator = taskLoadingIndicator;
    this.taskLoginHint = taskLoginHint;
    this.taskSectionHeader = taskSectionHeader;
    this.yywdAdButton = yywdAdButton;
    this.yywdAdCard = yywdAdCard;
    this.yywdAdLoadingIndicator = yywdAdLoadingIndicator;
    this.yywdAdStatus = yywdAdStatus;
    this.yywdAdSubtitle = yywdAdSubtitle;
    this.yywdAdTitle = yywdAdTitle;
  }

  /**
   * Returns the same root instance on every call, the view that bind received.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and is not attached
   * anywhere; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static ActivityCoinGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCoinGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attachToRoot is false, so LayoutInflater builds the root's layout
    // params from parent and still returns the root itself; attaching is done by hand below, so
    // root and not parent is what reaches bind.
    View root = inflater.inflate(R.layout.activity_coin_guide, parent, false);
    // When attachToParent is true, parent must be non-null, because a null parent makes addView
    // throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs rootView to be a ConstraintLayout that contains every id below. The lookups run in field
   * order and the first miss ends the search, so when several views are missing only the earliest
   * one in this order is reported.
   */
  @NonNull
  public static ActivityCoinGuideBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      // Each step writes the id first and then looks it up, so that at a break the id variable
      // names exactly the view that was not found.
      id = R.id.adButton;
      MaterialButton adButton = ViewBindings.findChildViewById(rootView, id);
      if (adButton == null) {
        break missingId;
      }

      id = R.id.adCard;
      MaterialCardView adCard = ViewBindings.findChildViewById(rootView, id);
      if (adCard == null) {
        break missingId;
      }

      id = R.id.adLoadingIndicator;
      ProgressBar adLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (adLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.adStatus;
      TextView adStatus = ViewBindings.findChildViewById(rootView, id);
      if (adStatus == null) {
        break missingId;
      }

      id = R.id.adSubtitle;
      TextView adSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (adSubtitle == null) {
        break missingId;
      }

      id = R.id.adTitle;
      TextView adTitle = ViewBindings.findChildViewById(rootView, id);
      if (adTitle == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.coinGuideBack;
      ImageView coinGuideBack = ViewBindings.findChildViewById(rootView, id);
      if (coinGuideBack == null) {
        break missingId;
      }

      id = R.id.coinGuideContent;
      TextView coinGuideContent = ViewBindings.findChildViewById(rootView, id);
      if (coinGuideContent == null) {
        break missingId;
      }

      id = R.id.coinGuideTitle;
      TextView coinGuideTitle = ViewBindings.findChildViewById(rootView, id);
      if (coinGuideTitle == null) {
        break missingId;
      }

      id = R.id.coinPurchaseButton;
      MaterialButton coinPurchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (coinPurchaseButton == null) {
        break missingId;
      }

      id = R.id.coinPurchaseCard;
      MaterialCardView coinPurchaseCard = ViewBindings.findChildViewById(rootView, id);
      if (coinPurchaseCard == null) {
        break missingId;
      }

      id = R.id.coinPurchaseLoadingIndicator;
      ProgressBar coinPurchaseLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (coinPurchaseLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.coinPurchaseStatus;
      TextView coinPurchaseStatus = ViewBindings.findChildViewById(rootView, id);
      if (coinPurchaseStatus == null) {
        break missingId;
      }

      id = R.id.coinPurchaseSubtitle;
      TextView coinPurchaseSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (coinPurchaseSubtitle == null) {
        break missingId;
      }

      id = R.id.coinPurchaseTitle;
      TextView coinPurchaseTitle = ViewBindings.findChildViewById(rootView, id);
      if (coinPurchaseTitle == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.taskEmptyView;
      TextView taskEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (taskEmptyView == null) {
        break missingId;
      }

      id = R.id.taskListContainer;
      LinearLayout taskListContainer = ViewBindings.findChildViewById(rootView, id);
      if (taskListContainer == null) {
        break missingId;
      }

      id = R.id.taskLoadingIndicator;
      ProgressBar taskLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (taskLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.taskLoginHint;
      TextView taskLoginHint = ViewBindings.findChildViewById(rootView, id);
      if (taskLoginHint == null) {
        break missingId;
      }

      id = R.id.taskSectionHeader;
      TextView taskSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (taskSectionHeader == null) {
        break missingId;
      }

      id = R.id.yywdAdButton;
      MaterialButton yywdAdButton = ViewBindings.findChildViewById(rootView, id);
      if (yywdAdButton == null) {
        break missingId;
      }

      id = R.id.yywdAdCard;
      MaterialCardView yywdAdCard = ViewBindings.findChildViewById(rootView, id);
      if (yywdAdCard == null) {
        break missingId;
      }

      id = R.id.yywdAdLoadingIndicator;
      ProgressBar yywdAdLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (yywdAdLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.yywdAdStatus;
      TextView yywdAdStatus = ViewBindings.findChildViewById(rootView, id);
      if (yywdAdStatus == null) {
        break missingId;
      }

      id = R.id.yywdAdSubtitle;
      TextView yywdAdSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (yywdAdSubtitle == null) {
        break missingId;
      }

      id = R.id.yywdAdTitle;
      TextView yywdAdTitle = ViewBindings.findChildViewById(rootView, id);
      if (yywdAdTitle == null) {
        break missingId;
      }

      // Reached only when all twenty-nine lookups returned non-null views. The ConstraintLayout
      // cast happens here, after the lookups, so a tree with a missing child reports the missing
      // id rather than a ClassCastException.
      return new ActivityCoinGuideBinding((ConstraintLayout) rootView, adButton, adCard,
          adLoadingIndicator, adStatus, adSubtitle, adTitle, appBarLayout, coinGuideBack,
          coinGuideContent, coinGuideTitle, coinPurchaseButton, coinPurchaseCard,
          coinPurchaseLoadingIndicator, coinPurchaseStatus, coinPurchaseSubtitle, coinPurchaseTitle,
          contentContainer, scrollView, taskEmptyView, taskListContainer, taskLoadingIndicator,
          taskLoginHint, taskSectionHeader, yywdAdButton, yywdAdCard, yywdAdLoadingIndicator,
          yywdAdStatus, yywdAdSubtitle, yywdAdTitle);
    }
    // Turns the numeric id into its full resource name. For example, if adButton is found but
    // adCard is not, id holds R.id.adCard and the name comes back in the package:id/adCard form.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws rather than return an instance with a null field, which keeps every @NonNull
    // field true.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
