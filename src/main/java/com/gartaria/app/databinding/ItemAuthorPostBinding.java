/*
 * Holds the three text views of the item_author_post layout, whose root is a MaterialCardView.
 * Both inflate overloads build the layout and pass it to bind. bind can also take a view inflated
 * elsewhere. It looks up the three children in order and throws a NullPointerException naming the
 * first one not found.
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

public final class ItemAuthorPostBinding implements ViewBinding {
	@NonNull
	private final MaterialCardView rootView;
	@NonNull
	public final TextView postContentView;
	@NonNull
	public final TextView postPublishedView;
	@NonNull
	public final TextView postTitleView;

	private ItemAuthorPostBinding(@NonNull MaterialCardView rootView, @NonNull TextView postContentView,
			@NonNull TextView postPublishedView, @NonNull TextView postTitleView) {
		this.rootView = rootView;
		this.postContentView = postContentView;
		this.postPublishedView = postPublishedView;
		this.postTitleView = postTitleView;
	}

	@NonNull
	@Override
	public MaterialCardView getRoot() {
		return rootView;
	}

	@NonNull
	public static ItemAuthorPostBinding inflate(@NonNull LayoutInflater layoutInflater) {
		return inflate(layoutInflater, null, false);
	}

	@NonNull
	public static ItemAuthorPostBinding inflate(@NonNull LayoutInflater layoutInflater,
			@Nullable ViewGroup viewGroup, boolean attachToParent) {
		// attachToRoot is false, so root is the card itself. When attachToParent is true, it is
		// added to the non-null viewGroup afterwards.
		View root = layoutInflater.inflate(R.layout.item_author_post, viewGroup, false);

		if (attachToParent) {
			viewGroup.addView(root);
		}

		return bind(root);
	}

	@NonNull
	public static ItemAuthorPostBinding bind(@NonNull View view) {
		// id holds the view currently looked up, so the error names the missing one
		int id = R.id.postContentView;
		// For example, if postContentView is found but postPublishedView is not, id stays at
		// R.id.postPublishedView, and postTitleView is never looked up.
		TextView postContentView = (TextView) ViewBindings.findChildViewById(view, id);
        if (postContentView != null) {
            id = R.id.postPublishedView;
            TextView postPublishedView = (TextView) ViewBindings.findChildViewById(view, id);
            if (postPublishedView != null) {
                id = R.id.postTitleView;
                TextView postTitleView = (TextView) ViewBindings.findChildViewById(view, id);
                if (postTitleView != null) {
                    // Reached only when all three text views were found. The root cast throws
                    // ClassCastException if the layout's top element is not a MaterialCardView.
                    return new ItemAuthorPostBinding((MaterialCardView) view, postContentView, postPublishedView, postTitleView);
                }
            }
        }

		// getResourceName gives the package:id/entry form, so the message names the missing view
		// instead of a bare number.
		throw new NullPointerException("Missing required view with ID: ".concat(view.getResources()
				.getResourceName(id)));
	}

}
