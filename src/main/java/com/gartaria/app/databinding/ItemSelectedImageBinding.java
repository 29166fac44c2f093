/*
 * Binds an item_selected_image card that holds an image preview and a remove button. The inflate
 * methods create the card and pass it to bind, which resolves the two children in order and throws
 * on the first one that is missing. The fields are fixed at construction and are never null
 * afterwards.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class ItemSelectedImageBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final ImageButton btnRemove;

    @NonNull
    public final ImageView imagePreview;

    private ItemSelectedImageBinding(@NonNull MaterialCardView rootView,
            @NonNull ImageButton btnRemove,
            @NonNull ImageView imagePreview) {
        this.rootView = rootView;
        this.btnRemove = btnRemove;
        this.imagePreview = imagePreview;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSelectedImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates against parent only for layout params, then adds the view manually when
     * attachToParent is true; parent must not be null in that case.
     */
    @NonNull
    public static ItemSelectedImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_selected_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSelectedImageBinding bind(@NonNull View rootView) {
        int id;
        // btnRemove is checked first. If it is absent, id still points at it and imagePreview is
        // never looked up; if it is present but imagePreview is absent, id names imagePreview.
        missingId: {
            id = R.id.btnRemove;
            ImageButton btnRemove = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnRemove != null) {
                id = R.id.imagePreview;
                ImageView imagePreview = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (imagePreview != null) {
                    // Casts the root to MaterialCardView; a different root type raises
                    // ClassCastException.
                    return new ItemSelectedImageBinding((MaterialCardView) rootView, btnRemove, imagePreview);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
