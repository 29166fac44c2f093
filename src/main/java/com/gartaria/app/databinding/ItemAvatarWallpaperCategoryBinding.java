/*
 * Wraps the item_avatar_wallpaper_category layout, whose single view is a MaterialButton with no
 * child lookups. inflate builds the layout and bind casts the root.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

public final class ItemAvatarWallpaperCategoryBinding implements ViewBinding {
	@NonNull
	private final MaterialButton rootView;

	private ItemAvatarWallpaperCategoryBinding(@NonNull MaterialButton rootView) {
		this.rootView = rootView;
	}

	@NonNull
	@Override
	public MaterialButton getRoot() {
		return rootView;
	}

	@NonNull
	public static ItemAvatarWallpaperCategoryBinding inflate(@NonNull LayoutInflater layoutInflater) {
		return inflate(layoutInflater, null, false);
	}

	@NonNull
	public static ItemAvatarWallpaperCategoryBinding inflate(@NonNull LayoutInflater layoutInflater,
			@Nullable ViewGroup viewGroup, boolean attachToParent) {
		// attachToRoot is false, so root is the button itself, added to viewGroup afterwards only
		// when attachToParent is true.
		View root = layoutInflater.inflate(R.layout.item_avatar_wallpaper_category, viewGroup, false);

		if (attachToParent) {
			viewGroup.addView(root);
		}

		return bind(root);
	}

	@NonNull
	public static ItemAvatarWallpaperCategoryBinding bind(@NonNull View view) {
		// The only check bind makes: a null view throws a NullPointerException with the message
		// rootView.
		if (view == null) {
			throw new NullPointerException("rootView");
		}

		// A non-null view that is not a MaterialButton throws ClassCastException here.
		return new ItemAvatarWallpaperCategoryBinding((MaterialButton) view);
	}

}
