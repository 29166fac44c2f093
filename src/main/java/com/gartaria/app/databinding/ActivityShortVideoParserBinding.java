/*
 * Holds typed references to the views of the activity_short_video_parser layout so callers can use
 * them without their own id lookups. Either inflate overload builds the view tree and passes its
 * root to bind. bind finds seventeen views by id, one after another, and hands them with the root
 * to the private constructor. Because bind is the only caller of that constructor, each public
 * field of a returned binding refers to a view that was actually found. If an id cannot be found,
 * binding stops with a NullPointerException that names it, so a layout that drops or renames a
 * view fails here rather than at first use.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.gartaria.app.R;

/**
 * Instances do not change: all eighteen fields are final and set once in the constructor, so a
 * binding keeps referring to the same view objects for as long as it is held.
 */
public final class ActivityShortVideoParserBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it with its CoordinatorLayout
   * type; it is the same object that was passed to bind.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final TextView shortVideoBalance;

  @NonNull
  public final MaterialButton shortVideoBrowserDownloadButton;

  @NonNull
  public final MaterialButton shortVideoClearButton;

  @NonNull
  public final TextView shortVideoCost;

  @NonNull
  public final MaterialButton shortVideoDownloadButton;

  @NonNull
  public final TextView shortVideoIntro;

  @NonNull
  public final MaterialButton shortVideoParseButton;

  @NonNull
  public final TextView shortVideoPlatforms;

  @NonNull
  public final MaterialButton shortVideoPlayButton;

  @NonNull
  public final MaterialCardView shortVideoResultCard;

  @NonNull
  public final ImageView shortVideoResultCover;

  @NonNull
  public final TextView shortVideoResultTitle;

  @NonNull
  public final TextView shortVideoResultType;

  @NonNull
  public final TextInputEditText shortVideoUrlInput;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so every instance comes from bind; the arguments arrive in the order bind looks them
   * up, which is alphabetical by id name, and none is null because bind checks each one first.
   */
  private ActivityShortVideoParserBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull NestedScrollView contentScroll,
      @NonNull TextView shortVideoBalance,
      @NonNull MaterialButton shortVideoBrowserDownloadButton,
      @NonNull MaterialButton shortVideoClearButton, @NonNull TextView shortVideoCost,
      @NonNull MaterialButton shortVideoDownloadButton, @NonNull TextView shortVideoIntro,
      @NonNull MaterialButton shortVideoParseButton, @NonNull TextView shortVideoPlatforms,
      @NonNull MaterialButton shortVideoPlayButton,
      @NonNull MaterialCardView shortVideoResultCard, @NonNull ImageView shortVideoResultCover,
      @NonNull TextView shortVideoResultTitle, @NonNull TextView shortVideoResultType,
      @NonNull TextInputEditText shortVideoUrlInput, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.contentScroll = contentScroll;
    this.shortVideoBalance = shortVideoBalance;
    this.shortVideoBrowserDownloadButton = shortVideoBrowserDownloadButton;
    this.shortVideoClearButton = shortVideoClearButton;
    this.shortVideoCost = shortVideoCost;
    this.shortVideoDownloadButton = shortVideoDownloadButton;
    this.shortVideoIntro = shortVideoIntro;
    this.shortVideoParseButton = shortVideoParseButton;
    this.shortVideoPlatforms = shortVideoPlatforms;
    this.shortVideoPlayButton = shortVideoPlayButton;
    this.shortVideoResultCard = shortVideoResultCard;
    this.shortVideoResultCover = shortVideoResultCover;
    this.shortVideoResultTitle = shortVideoResultTitle;
    this.shortVideoResultType = shortVideoResultType;
    this.shortVideoUrlInput = shortVideoUrlInput;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShortVideoParserBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater has no container to build the root's LayoutParams from, so
    // the root's layout_ attributes in the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShortVideoParserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's LayoutParams can be built from the XML, but attaching is
    // always false here so that inflate returns the layout's own root rather than the parent;
    // attaching is then done by hand below.
    View root = inflater.inflate(R.layout.activity_short_video_parser, parent, false);
    // When attachToParent is true, parent must not be null: a null parent makes addView throw
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShortVideoParserBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported below.
    int id;
    // Lookups run in a fixed order and stop at the first miss, so each call reports only one id;
    // if both shortVideoCost and toolbar are absent, the message names shortVideoCost, and toolbar
    // is reported only once that is fixed.
    missingId: {
      id = R.id.appBarLayout;
      // The generic result is assigned straight to the declared type, so a view that has this id
      // but a different class fails with ClassCastException at this assignment instead of taking
      // the missing-view path.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.shortVideoBalance;
      TextView shortVideoBalance = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoBalance == null) {
        break missingId;
      }

      id = R.id.shortVideoBrowserDownloadButton;
      MaterialButton shortVideoBrowserDownloadButton = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoBrowserDownloadButton == null) {
        break missingId;
      }

      id = R.id.shortVideoClearButton;
      MaterialButton shortVideoClearButton = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoClearButton == null) {
        break missingId;
      }

      id = R.id.shortVideoCost;
      TextView shortVideoCost = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoCost == null) {
        break missingId;
      }

      id = R.id.shortVideoDownloadButton;
      MaterialButton shortVideoDownloadButton = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoDownloadButton == null) {
        break missingId;
      }

      id = R.id.shortVideoIntro;
      TextView shortVideoIntro = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoIntro == null) {
        break missingId;
      }

      id = R.id.shortVideoParseButton;
      MaterialButton shortVideoParseButton = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoParseButton == null) {
        break missingId;
      }

      id = R.id.shortVideoPlatforms;
      TextView shortVideoPlatforms = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoPlatforms == null) {
        break missingId;
      }

      id = R.id.shortVideoPlayButton;
      MaterialButton shortVideoPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoPlayButton == null) {
        break missingId;
      }

      id = R.id.shortVideoResultCard;
      MaterialCardView shortVideoResultCard = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoResultCard == null) {
        break missingId;
      }

      id = R.id.shortVideoResultCover;
      ImageView shortVideoResultCover = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoResultCover == null) {
        break missingId;
      }

      id = R.id.shortVideoResultTitle;
      TextView shortVideoResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoResultTitle == null) {
        break missingId;
      }

      id = R.id.shortVideoResultType;
      TextView shortVideoResultType = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoResultType == null) {
        break missingId;
      }

      id = R.id.shortVideoUrlInput;
      TextInputEditText shortVideoUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoUrlInput == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup has succeeded; a root that is not a
      // CoordinatorLayout throws ClassCastException rather than the missing-view exception.
      return new ActivityShortVideoParserBinding((CoordinatorLayout) rootView, appBarLayout,
          contentScroll, shortVideoBalance, shortVideoBrowserDownloadButton, shortVideoClearButton,
          shortVideoCost, shortVideoDownloadButton, shortVideoIntro, shortVideoParseButton,
          shortVideoPlatforms, shortVideoPlayButton, shortVideoResultCard, shortVideoResultCover,
          shortVideoResultTitle, shortVideoResultType, shortVideoUrlInput, toolbar);
    }
    // getResourceName turns the numeric id into the form package:type/entry, ending in
    // ":id/toolbar" for the toolbar, so the message is readable; an id with no resource name makes
    // this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
