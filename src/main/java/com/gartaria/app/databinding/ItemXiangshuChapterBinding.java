/*
 * Binds the chapter card layout item_xiangshu_chapter, a MaterialCardView holding one chapterTitle
 * TextView. bind does a single lookup and throws naming the id if the lookup fails.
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

/**
 * Instances are built only by bind, with a non-null chapterTitle.
 */
public final class ItemXiangshuChapterBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView chapterTitle;

    private ItemXiangshuChapterBinding(@NonNull MaterialCardView rootView,
            @NonNull TextView chapterTitle) {
        this.rootView = rootView;
        this.chapterTitle = chapterTitle;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemXiangshuChapterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemXiangshuChapterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the card root is returned; a true attachToParent needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.item_xiangshu_chapter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemXiangshuChapterBinding bind(@NonNull View rootView) {
        // With only one required child, a plain if replaces the labeled block used for layouts
        // with several children.
        int id = R.id.chapterTitle;
        TextView chapterTitle = ViewBindings.findChildViewById(rootView, id);
        // A null result means that the layout has no view with this id under the root.
        if (chapterTitle == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root cast is unchecked and throws ClassCastException when the root is not a
        // MaterialCardView.
        return new ItemXiangshuChapterBinding((MaterialCardView) rootView, chapterTitle);
    }
}
