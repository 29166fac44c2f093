/*
 * Binds the book card layout item_xiangshu_book: a MaterialCardView root holding a cover ImageView
 * and title and subtitle TextViews. Both inflate overloads return through bind, which resolves the
 * children by id in order. bind builds the binding once all three are found, and throws naming the
 * first absent one otherwise.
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

/**
 * Only bind creates instances, and only after all three child views are found.
 */
public final class ItemXiangshuBookBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final ImageView bookCover;

    @NonNull
    public final TextView bookSubtitle;

    @NonNull
    public final TextView bookTitle;

    private ItemXiangshuBookBinding(@NonNull MaterialCardView rootView,
            @NonNull ImageView bookCover, @NonNull TextView bookSubtitle,
            @NonNull TextView bookTitle) {
        this.rootView = rootView;
        this.bookCover = bookCover;
        this.bookSubtitle = bookSubtitle;
        this.bookTitle = bookTitle;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemXiangshuBookBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemXiangshuBookBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The card is inflated unattached so that its own root is returned; the parent only
        // supplies layout params.
        View root = inflater.inflate(R.layout.item_xiangshu_book, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemXiangshuBookBinding bind(@NonNull View rootView) {
        int id;
        // When a lookup returns null, control breaks here with id pointing at the failed lookup.
        missingId: {
            id = R.id.bookCover;
            ImageView bookCover = ViewBindings.findChildViewById(rootView, id);
            if (bookCover == null) {
                break missingId;
            }

            id = R.id.bookSubtitle;
            TextView bookSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (bookSubtitle == null) {
                break missingId;
            }

            // bookTitle is checked last, so it is named only when the cover and subtitle are both
            // present.
            id = R.id.bookTitle;
            TextView bookTitle = ViewBindings.findChildViewById(rootView, id);
            if (bookTitle == null) {
                break missingId;
            }

            // An unchecked cast: a root that is not a MaterialCardView throws ClassCastException.
            return new ItemXiangshuBookBinding((MaterialCardView) rootView, bookCover, bookSubtitle,
                    bookTitle);
        }
        // The failing id is converted to its resource name for a readable message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
