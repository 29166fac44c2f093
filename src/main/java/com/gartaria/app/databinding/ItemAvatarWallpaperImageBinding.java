/*
 * Holds the image and title views of the item_avatar_wallpaper_image layout, whose root is a
 * MaterialCardView. Both inflate overloads build the layout and pass it to bind. bind can also
 * take a view inflated elsewhere. It finds the two children by id in order and throws a
 * NullPointerException naming the first one missing.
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

public final class ItemAvatarWallpaperImageBinding implements ViewBinding {
	@NonNull
	private final MaterialCardView rootView;
	@NonNull
	public final ImageView itemImage;
	@NonNull
	public final TextView itemTitle;

	private ItemAvatarWallpaperImageBinding(@NonNull MaterialCardView rootView, @NonNull ImageView itemImage,
			@NonNull TextView itemTitle) {
		this.rootView = rootView;
		this.itemImage = itemImage;
		this.itemTitle = itemTitle;
	}

	@NonNull
	@Override
	public MaterialCardView getRoot() {
		return rootView;
	}

	@NonNull
	public static ItemAvatarWallpaperImageBinding inflate(@NonNull LayoutInflater layoutInflater) {
		return inflate(layoutInflater, null, false);
	}

	@NonNull
	public static ItemAvatarWallpaperImageBinding inflate(@NonNull LayoutInflater layoutInflater,
			@Nullable ViewGroup viewGroup, boolean attachToParent) {
		// attachToRoot is false, so root is the card itself. When attachToParent is true, it is
		// added afterwards to viewGroup, which must then be non-null.
		View root = layoutInflater.inflate(R.layout.item_avatar_wallpaper_image, viewGroup, false);

		if (attachToParent) {
			viewGroup.addView(root);
		}

		return bind(root);
	}

	@NonNull
	public static ItemAvatarWallpaperImageBinding bind(@NonNull View view) {
		// id holds the view currently looked up, so the error names the missing one
		int id = R.id.itemImage;
		// If itemImage is missing, id stays at R.id.itemImage and itemTitle is never looked up. If
		// only itemTitle is missing, id is R.id.itemTitle at the throw.
		ImageView itemImage = (ImageView) ViewBindings.findChildViewById(view, id);
        if (itemImage != null) {
            id = R.id.itemTitle;
            TextView itemTitle = (TextView) ViewBindings.findChildViewById(view, id);
            if (itemTitle != null) {
                // Reached only when both children were found. The root cast throws
                // ClassCastException if the layout's top element is not a MaterialCardView.
                return new ItemAvatarWallpaperImageBinding((MaterialCardView) view, itemImage, itemTitle);
            }
        }

		// getResourceName gives the id's package:id/entry name, so the message shows which of the
		// two views was missing.
		throw new NullPointerException("Missing required view with ID: ".concat(view.getResources()
				.getResourceName(id)));
	}

}
