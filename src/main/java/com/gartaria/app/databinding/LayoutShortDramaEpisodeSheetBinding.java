/*
 * Binds the episode sheet layout: a LinearLayout root with a header TextView and an episode
 * RecyclerView. Both inflate overloads pass the new tree to bind, which must find each child or
 * throw. As a result, a returned binding never holds a null view. The one-argument inflate builds
 * a tree with no parent and does not attach it.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class LayoutShortDramaEpisodeSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView shortDramaEpisodeHeader;

  @NonNull
  public final RecyclerView shortDramaEpisodeList;

  private LayoutShortDramaEpisodeSheetBinding(@NonNull LinearLayout rootView,
      @NonNull TextView shortDramaEpisodeHeader,
      @NonNull RecyclerView shortDramaEpisodeList) {
    this.rootView = rootView;
    this.shortDramaEpisodeHeader = shortDramaEpisodeHeader;
    this.shortDramaEpisodeList = shortDramaEpisodeList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutShortDramaEpisodeSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutShortDramaEpisodeSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding afterwards keeps root pointing at the inflated layout, which
    // is what bind expects. It does not point at the parent, which inflate would return if it
    // attached the view itself.
    View root = inflater.inflate(R.layout.layout_short_drama_episode_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutShortDramaEpisodeSheetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run in field order. If both children are absent, only the header is reported,
      // because the first break skips the list lookup.
      id = R.id.shortDramaEpisodeHeader;
      TextView shortDramaEpisodeHeader = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaEpisodeHeader == null) {
        break missingId;
      }

      id = R.id.shortDramaEpisodeList;
      RecyclerView shortDramaEpisodeList = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaEpisodeList == null) {
        break missingId;
      }

      return new LayoutShortDramaEpisodeSheetBinding((LinearLayout) rootView,
          shortDramaEpisodeHeader, shortDramaEpisodeList);
    }
    // Reached only through a break, so id holds the failed lookup's ID. getResourceName turns it
    // into a package:type/name string for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
