/*
 * Holds the views of one item_feedback_history layout, whose root is a MaterialCardView, together
 * with four TextViews found beneath it. Both inflate overloads inflate the layout without
 * attaching, optionally add it to the parent, and hand the root to bind. bind resolves the four
 * ids one after another and either returns a fully populated binding or throws a
 * NullPointerException that names the first id it could not find. The fields are public and final,
 * so the views can be read directly and never reassigned.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class ItemFeedbackHistoryBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind requires that the inflated root really be a MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView feedbackContentView;

  @NonNull
  public final TextView feedbackReplyTimeView;

  @NonNull
  public final TextView feedbackReplyView;

  @NonNull
  public final TextView feedbackStatusView;

  /**
   * Reached only from bind, which guarantees that none of the arguments is null.
   */
  private ItemFeedbackHistoryBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView feedbackContentView, @NonNull TextView feedbackReplyTimeView,
      @NonNull TextView feedbackReplyView, @NonNull TextView feedbackStatusView) {
    this.rootView = rootView;
    this.feedbackContentView = feedbackContentView;
    this.feedbackReplyTimeView = feedbackReplyTimeView;
    this.feedbackReplyView = feedbackReplyView;
    this.feedbackStatusView = feedbackStatusView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeedbackHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeedbackHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below instead of by the inflater, so that root stays the card
    // itself and not the parent group.
    View root = inflater.inflate(R.layout.item_feedback_history, parent, false);
    // A true flag with a null parent fails at parent.addView, so attaching needs a real container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedbackHistoryBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.feedbackContentView;
      // The search covers the views below rootView; the first of the four that returns null
      // decides which id the error names.
      TextView feedbackContentView = ViewBindings.findChildViewById(rootView, id);
      if (feedbackContentView == null) {
        break missingId;
      }

      id = R.id.feedbackReplyTimeView;
      TextView feedbackReplyTimeView = ViewBindings.findChildViewById(rootView, id);
      if (feedbackReplyTimeView == null) {
        break missingId;
      }

      id = R.id.feedbackReplyView;
      TextView feedbackReplyView = ViewBindings.findChildViewById(rootView, id);
      if (feedbackReplyView == null) {
        break missingId;
      }

      id = R.id.feedbackStatusView;
      TextView feedbackStatusView = ViewBindings.findChildViewById(rootView, id);
      if (feedbackStatusView == null) {
        break missingId;
      }

      // The cast comes last, so a missing child is reported before any mismatch in the root's
      // class.
      return new ItemFeedbackHistoryBinding((MaterialCardView) rootView, feedbackContentView,
          feedbackReplyTimeView, feedbackReplyView, feedbackStatusView);
    }
    // For a missing reply view this reads "com.gartaria.app:id/feedbackReplyView".
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix joined with the resource name of the id left over from the
    // loop.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
