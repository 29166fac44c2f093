/*
 * Binds an item_short_drama_source card with description, status and title text views.
 * Construction is reserved to bind, which both inflate methods call after creating the card; it
 * checks the three children in order and builds the object only when all exist. A missing child
 * produces an exception with its resource name instead of a binding with null fields.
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

public final class ItemShortDramaSourceBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView shortDramaSourceDesc;

    @NonNull
    public final TextView shortDramaSourceStatus;

    @NonNull
    public final TextView shortDramaSourceTitle;

    private ItemShortDramaSourceBinding(@NonNull MaterialCardView rootView,
            @NonNull TextView shortDramaSourceDesc,
            @NonNull TextView shortDramaSourceStatus,
            @NonNull TextView shortDramaSourceTitle) {
        this.rootView = rootView;
        this.shortDramaSourceDesc = shortDramaSourceDesc;
        this.shortDramaSourceStatus = shortDramaSourceStatus;
        this.shortDramaSourceTitle = shortDramaSourceTitle;
    }

    /**
     * Narrows the return type to MaterialCardView so callers can use card methods without casting.
     */
    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemShortDramaSourceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates against parent without attaching, so layout params match the container; attaching
     * is done by addView and needs a non-null parent when the flag is true.
     */
    @NonNull
    public static ItemShortDramaSourceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_short_drama_source, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemShortDramaSourceBinding bind(@NonNull View rootView) {
        int id;
        // id tracks the lookup in progress across the whole chain: description, then status, then
        // title. If status returns null, id is R.id.shortDramaSourceStatus when control leaves the
        // block, and title is not looked up.
        missingId: {
            id = R.id.shortDramaSourceDesc;
            TextView shortDramaSourceDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (shortDramaSourceDesc != null) {
                id = R.id.shortDramaSourceStatus;
                TextView shortDramaSourceStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (shortDramaSourceStatus != null) {
                    id = R.id.shortDramaSourceTitle;
                    TextView shortDramaSourceTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (shortDramaSourceTitle != null) {
                        // The root must be a MaterialCardView or this cast throws.
                        return new ItemShortDramaSourceBinding((MaterialCardView) rootView, shortDramaSourceDesc, shortDramaSourceStatus, shortDramaSourceTitle);
                    }
                }
            }
            break missingId;
        }
        // Converts the recorded numeric ID into its package:type/entry name so the failing view
        // can be identified.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
