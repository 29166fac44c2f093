/*
 * Gives typed access to the views of the activity_nova_topic layout. inflate builds the tree and
 * passes its root to bind. bind resolves 18 required views by ID, stops with the name of the first
 * one it cannot find, and otherwise hands them with the root to the private constructor. The
 * public main field is the root itself, while the public root field is an ordinary descendant
 * looked up by R.id.root; keep the two apart when the layout changes.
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
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

/**
 * Instances exist only through bind, so all nineteen public fields are non-null once construction
 * finishes.
 */
public final class ActivityNovaTopicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView bonusRewardInfo;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView description2;

  /**
   * A ViewPager2 despite the name. The lookup in bind casts to that class, so the layout must put
   * a ViewPager2 under description_img or bind throws ClassCastException.
   */
  @NonNull
  public final ViewPager2 descriptionImg;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final LinearLayout footerDescription;

  @NonNull
  public final TextView footerDescriptionText;

  @NonNull
  public final LinearLayout images;

  @NonNull
  public final ConstraintLayout main;

  /**
   * Not the root of the inflated layout: bind fills it by looking up R.id.root below the bound
   * view, whereas main and rootView hold the bound view itself.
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
  public final FlexboxLayout tagsContainer;

  @NonNull
  public final MaterialToolbar topAppBar;

  /**
   * The argument order has to match the call in bind. Among the parameters are six TextViews, five
   * ConstraintLayouts and three LinearLayouts, so a swapped pair of the same type would compile
   * but wire a field to the wrong view.
   */
  private ActivityNovaTopicBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull TextView bonusRewardInfo,
      @NonNull MaterialButton button, @NonNull ConstraintLayout content,
      @NonNull TextView description, @NonNull TextView description2,
      @NonNull ViewPager2 descriptionImg, @NonNull TextView descriptionText,
      @NonNull LinearLayout footerDescription, @NonNull TextView footerDescriptionText,
      @NonNull LinearLayout images, @NonNull ConstraintLayout main,
      @NonNull ConstraintLayout root, @NonNull LinearLayout statetb,
      @NonNull ConstraintLayout statewu, @NonNull TextView statewz,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull FlexboxLayout tagsContainer,
      @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bonusRewardInfo = bonusRewardInfo;
    this.button = button;
    this.content = content;
    this.description = description;
    this.description2 = description2;
    this.descriptionImg = descriptionImg;
    this.descriptionText = descriptionText;
    this.footerDescription = footerDescription;
    this.footerDescriptionText = footerDescriptionText;
    this.images = images;
    this.main = main;
    this.root = root;
    this.statetb = statetb;
    this.statewu = statewu;
    this.statewz = statewz;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tagsContainer = tagsContainer;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNovaTopicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNovaTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the layout root rather than parent;
    // parent still supplies the root's LayoutParams when it is non-null.
    View root = inflater.inflate(R.layout.activity_nova_topic, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNovaTopicBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that the throw at the end can name the ID that failed; the
    // labeled block gives every failure a single exit.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // Layout IDs written with underscores, such as bonus_reward_info, are bound to camel-case
      // fields, while the R constant keeps the underscore form used in the layout.
      id = R.id.bonus_reward_info;
      TextView bonusRewardInfo = ViewBindings.findChildViewById(rootView, id);
      if (bonusRewardInfo == null) {
        break missingId;
      }

      id = R.id.button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description2;
      TextView description2 = ViewBindings.findChildViewById(rootView, id);
      if (description2 == null) {
        break missingId;
      }

      id = R.id.description_img;
      ViewPager2 descriptionImg = ViewBindings.findChildViewById(rootView, id);
      if (descriptionImg == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.footer_description;
      LinearLayout footerDescription = ViewBindings.findChildViewById(rootView, id);
      if (footerDescription == null) {
        break missingId;
      }

      id = R.id.footer_description_text;
      TextView footerDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (footerDescriptionText == null) {
        break missingId;
      }

      id = R.id.images;
      LinearLayout images = ViewBindings.findChildViewById(rootView, id);
      if (images == null) {
        break missingId;
      }

      // main takes the bound view by a cast, with no lookup and no update to id. If the cast
      // fails, a ClassCastException is thrown rather than the missing-ID exception.
      ConstraintLayout main = (ConstraintLayout) rootView;

      // Looked up like any other child, so the layout needs a descendant carrying this ID in
      // addition to its own root view.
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

      id = R.id.tags_container;
      FlexboxLayout tagsContainer = ViewBindings.findChildViewById(rootView, id);
      if (tagsContainer == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // rootView and main receive the same object, and the cast again narrows it to
      // ConstraintLayout. This line is reached only after all 18 lookups have succeeded.
      return new ActivityNovaTopicBinding((ConstraintLayout) rootView, appBarLayout,
          bonusRewardInfo, button, content, description, description2, descriptionImg,
          descriptionText, footerDescription, footerDescriptionText, images, main, root, statetb,
          statewu, statewz, swipeRefreshLayout, tagsContainer, topAppBar);
    }
    // Reached only through a break. If, say, statewu and topAppBar were both absent, statewu is
    // checked first, so the message would name statewu's resource and topAppBar would never be
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
