/*
 * Binds the favorites row layout item_xiangshu_novel_favorite: a LinearLayout root with cover and
 * remove ImageViews plus title and subtitle TextViews. Inflation passes the root to bind, which
 * resolves all four children in order and returns a binding only when all are found. A missing
 * child makes bind throw with that child's id, and no binding is returned.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

/**
 * Holds two ImageViews, favoriteCover and favoriteRemove, so a code change must not mix them up.
 */
public final class ItemXiangshuNovelFavoriteBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView favoriteCover;

    /**
     * A second ImageView in the row, required like the others, and looked up right after the
     * cover.
     */
    @NonNull
    public final ImageView favoriteRemove;

    @NonNull
    public final TextView favoriteSubtitle;

    @NonNull
    public final TextView favoriteTitle;

    private ItemXiangshuNovelFavoriteBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView favoriteCover, @NonNull ImageView favoriteRemove,
            @NonNull TextView favoriteSubtitle, @NonNull TextView favoriteTitle) {
        this.rootView = rootView;
        this.favoriteCover = favoriteCover;
        this.favoriteRemove = favoriteRemove;
        this.favoriteSubtitle = favoriteSubtitle;
        this.favoriteTitle = favoriteTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemXiangshuNovelFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemXiangshuNovelFavoriteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that the row root is returned; the parent is used for layout
        // params only.
        View root = inflater.inflate(R.layout.item_xiangshu_novel_favorite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemXiangshuNovelFavoriteBinding bind(@NonNull View rootView) {
        int id;
        // Every failed lookup breaks out here, leaving id at the failing id for the message.
        missingId: {
            id = R.id.favoriteCover;
            ImageView favoriteCover = ViewBindings.findChildViewById(rootView, id);
            if (favoriteCover == null) {
                break missingId;
            }

            // Checked only after favoriteCover was found, so when both images are missing
            // favoriteCover is reported.
            id = R.id.favoriteRemove;
            ImageView favoriteRemove = ViewBindings.findChildViewById(rootView, id);
            if (favoriteRemove == null) {
                break missingId;
            }

            id = R.id.favoriteSubtitle;
            TextView favoriteSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (favoriteSubtitle == null) {
                break missingId;
            }

            id = R.id.favoriteTitle;
            TextView favoriteTitle = ViewBindings.findChildViewById(rootView, id);
            if (favoriteTitle == null) {
                break missingId;
            }

            // The root is cast unchecked, so a root other than a LinearLayout throws
            // ClassCastException.
            return new ItemXiangshuNovelFavoriteBinding((LinearLayout) rootView, favoriteCover,
                    favoriteRemove, favoriteSubtitle, favoriteTitle);
        }
        // The id is converted to its resource name so the exception names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
