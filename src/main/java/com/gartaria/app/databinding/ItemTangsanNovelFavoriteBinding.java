/*
 * Binds an item_tangsan_novel_favorite row whose root is a LinearLayout, with cover and remove
 * images plus title and subtitle text. The inflate methods create the row and call bind, which
 * resolves the four children in order and constructs the binding only when every one is found. The
 * first missing child ends binding with an exception carrying its resource name.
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

public final class ItemTangsanNovelFavoriteBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * favoriteCover and favoriteRemove are both typed as plain ImageView; the remove control is
     * not an ImageButton here, so code reaching for button-only behaviour would need a different
     * type.
     */
    @NonNull
    public final ImageView favoriteCover;

    @NonNull
    public final ImageView favoriteRemove;

    @NonNull
    public final TextView favoriteSubtitle;

    @NonNull
    public final TextView favoriteTitle;

    private ItemTangsanNovelFavoriteBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView favoriteCover,
            @NonNull ImageView favoriteRemove,
            @NonNull TextView favoriteSubtitle,
            @NonNull TextView favoriteTitle) {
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
    public static ItemTangsanNovelFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates against parent for layout params only, attaching afterwards by hand; a true
     * attachToParent with a null parent fails at addView.
     */
    @NonNull
    public static ItemTangsanNovelFavoriteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_tangsan_novel_favorite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTangsanNovelFavoriteBinding bind(@NonNull View rootView) {
        int id;
        // Order is cover, remove, subtitle, title. id is overwritten before each lookup, so if the
        // cover and remove views resolve but the subtitle does not, id is R.id.favoriteSubtitle at
        // the break and the title is never searched.
        missingId: {
            id = R.id.favoriteCover;
            ImageView favoriteCover = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (favoriteCover != null) {
                id = R.id.favoriteRemove;
                ImageView favoriteRemove = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (favoriteRemove != null) {
                    id = R.id.favoriteSubtitle;
                    TextView favoriteSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (favoriteSubtitle != null) {
                        id = R.id.favoriteTitle;
                        TextView favoriteTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (favoriteTitle != null) {
                            // The root is cast to LinearLayout, so a layout with a card or other
                            // root type throws ClassCastException here.
                            return new ItemTangsanNovelFavoriteBinding((LinearLayout) rootView, favoriteCover, favoriteRemove, favoriteSubtitle, favoriteTitle);
                        }
                    }
                }
            }
            break missingId;
        }
        // Resolves the ID left in id into a resource name so the message identifies the missing
        // view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
