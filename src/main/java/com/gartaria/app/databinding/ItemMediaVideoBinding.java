/*
 * Gives typed access to the R.layout.item_media_video tree: a MaterialCardView root holding one
 * poster image view and seven text views. The inflate overloads build the tree and then call bind.
 * bind looks up all eight children by id in the order of the fields and builds the binding only if
 * each lookup succeeds. The first missing id ends binding with a NullPointerException naming that
 * id, so a layout that drops or renames any of these views fails at bind time rather than later,
 * when a field is used.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class ItemMediaVideoBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView mediaVideoActors;

  @NonNull
  public final TextView mediaVideoDirector;

  @NonNull
  public final TextView mediaVideoInfo;

  @NonNull
  public final TextView mediaVideoLatency;

  @NonNull
  public final TextView mediaVideoMeta;

  @NonNull
  public final ImageView mediaVideoPoster;

  @NonNull
  public final TextView mediaVideoSource;

  @NonNull
  public final TextView mediaVideoTitle;

  /**
   * Private and fed only by bind, so each of the eight child fields is non-null once an instance
   * exists.
   */
  private ItemMediaVideoBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView mediaVideoActors, @NonNull TextView mediaVideoDirector,
      @NonNull TextView mediaVideoInfo, @NonNull TextView mediaVideoLatency,
      @NonNull TextView mediaVideoMeta, @NonNull ImageView mediaVideoPoster,
      @NonNull TextView mediaVideoSource, @NonNull TextView mediaVideoTitle) {
    this.rootView = rootView;
    this.mediaVideoActors = mediaVideoActors;
    this.mediaVideoDirector = mediaVideoDirector;
    this.mediaVideoInfo = mediaVideoInfo;
    this.mediaVideoLatency = mediaVideoLatency;
    this.mediaVideoMeta = mediaVideoMeta;
    this.mediaVideoPoster = mediaVideoPoster;
    this.mediaVideoSource = mediaVideoSource;
    this.mediaVideoTitle = mediaVideoTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMediaVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the card is created detached and has no
    // parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMediaVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters, because attaching is left to the flag.
    // attachToParent true with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.item_media_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMediaVideoBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so whichever of the eight lookups returns null breaks out
    // with that id ready for the message. For example, if the layout lacks mediaVideoMeta, the
    // first four lookups succeed, the fifth breaks, and the message names mediaVideoMeta.
    missingId: {
      id = R.id.mediaVideoActors;
      TextView mediaVideoActors = ViewBindings.findChildViewById(rootView, id);
      if (mediaVideoActors == null) {
        break missingId;
      }

      id = R.id.mediaVideoDirector;
      TextView mediaVideoDirector = ViewBindings.findChildViewById(rootView, id);
      if (mediaVideoDirector == null) {
        break missingId;
      }

      id = R.id.mediaVideoInfo;
      TextView mediaVideoInfo = ViewBindings.findChildViewById(rootView, id);
      if (mediaVideoInfo == null) {
        break missingId;
      }

      id = R.id.mediaVideoLatency;
      TextView mediaVideoLatency = ViewBindings.findChildViewById(rootView, id);
      if (mediaVideoLatency == null) {
        break missingId;
      }

      id = R.id.mediaVideoMeta;
      TextView mediaVideoMeta = ViewBindings.findChildViewById(rootView, id);
      if (mediaVideoMeta == null) {
        break missingId;
      }

      id = R.id.mediaVideoPoster;
      // The poster is the only child looked up as an ImageView; every other child is a TextView.
      ImageView mediaVideoPoster = ViewBindings.findChildViewById(rootView, id);
      if (mediaVideoPoster == null) {
        break missingId;
      }

      id = R.id.mediaVideoSource;
      TextView mediaVideoSource = ViewBindings.findChildViewById(rootView, id);
      if (mediaVideoSource == null) {
        break missingId;
      }

      id = R.id.mediaVideoTitle;
      TextView mediaVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (mediaVideoTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the supplied root is not a MaterialCardView.
      return new ItemMediaVideoBinding((MaterialCardView) rootView, mediaVideoActors,
          mediaVideoDirector, mediaVideoInfo, mediaVideoLatency, mediaVideoMeta, mediaVideoPoster,
          mediaVideoSource, mediaVideoTitle);
    }
    // Reached only by a break; the resource name tells which of the eight expected views the
    // layout lacked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
