/*
 * Binds an item_tangsan_book card holding a cover image with title and subtitle text. Inflation
 * and binding are split, so either inflate method or a direct bind call on an existing root
 * produces the same result. bind resolves the three children in order and throws, naming the
 * resource, on the first one it cannot find.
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

public final class ItemTangsanBookBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final ImageView bookCover;

    @NonNull
    public final TextView bookSubtitle;

    @NonNull
    public final TextView bookTitle;

    /**
     * Only reachable from bind, which ensures every argument is non-null before calling.
     */
    private ItemTangsanBookBinding(@NonNull MaterialCardView rootView,
            @NonNull ImageView bookCover,
            @NonNull TextView bookSubtitle,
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
    public static ItemTangsanBookBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is inflated with attachToParent false even when the caller asks to attach; the
     * request is honoured by addView afterwards, so parent cannot be null then.
     */
    @NonNull
    public static ItemTangsanBookBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_tangsan_book, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTangsanBookBinding bind(@NonNull View rootView) {
        int id;
        // bookCover is checked first, then bookSubtitle, then bookTitle; whichever returns null
        // first is the one named in the exception, because id was set to it just before the
        // lookup.
        missingId: {
            id = R.id.bookCover;
            ImageView bookCover = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (bookCover != null) {
                id = R.id.bookSubtitle;
                TextView bookSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (bookSubtitle != null) {
                    id = R.id.bookTitle;
                    TextView bookTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (bookTitle != null) {
                        // The root is cast to MaterialCardView; another root type raises
                        // ClassCastException.
                        return new ItemTangsanBookBinding((MaterialCardView) rootView, bookCover, bookSubtitle, bookTitle);
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
