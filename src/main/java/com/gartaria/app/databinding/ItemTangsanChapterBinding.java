/*
 * Binds an item_tangsan_chapter card containing a single chapter title text view. bind resolves
 * that one child and throws with its resource name if it is absent; both inflate methods end in
 * bind.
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

public final class ItemTangsanChapterBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView chapterTitle;

    private ItemTangsanChapterBinding(@NonNull MaterialCardView rootView, @NonNull TextView chapterTitle) {
        this.rootView = rootView;
        this.chapterTitle = chapterTitle;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTangsanChapterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent supplies layout params during inflation; when attachToParent is true the card is
     * added explicitly, which requires a non-null parent.
     */
    @NonNull
    public static ItemTangsanChapterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_tangsan_chapter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTangsanChapterBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.chapterTitle;
            // No explicit cast: the generic return type is inferred as TextView from the variable,
            // so a wrong view class fails with ClassCastException at this assignment.
            TextView chapterTitle = ViewBindings.findChildViewById(rootView, id);
            // Unlike the nested form, the missing case breaks out early and success falls through
            // to the return; either way id is R.id.chapterTitle when the exception is built.
            if (chapterTitle == null) {
                break missingId;
            }

            return new ItemTangsanChapterBinding((MaterialCardView) rootView, chapterTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
