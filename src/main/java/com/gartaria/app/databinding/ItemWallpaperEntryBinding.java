/*
 * Binds the wallpaper entry layout item_wallpaper_entry: a MaterialCardView root holding name and
 * info TextViews. The inflate overloads create the tree and pass its root to bind, which finds the
 * two text views by id. If a view is missing, bind throws an exception naming it; otherwise it
 * returns a binding that holds both views.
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
 * Instances come only from bind, which guarantees that both text fields are non-null.
 */
public final class ItemWallpaperEntryBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView entryInfo;

    @NonNull
    public final TextView entryName;

    private ItemWallpaperEntryBinding(@NonNull MaterialCardView rootView,
            @NonNull TextView entryInfo, @NonNull TextView entryName) {
        this.rootView = rootView;
        this.entryInfo = entryInfo;
        this.entryName = entryName;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemWallpaperEntryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemWallpaperEntryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is kept false so that the card root is returned; when attachToParent is
        // true, the parent must be non-null for the addView below.
        View root = inflater.inflate(R.layout.item_wallpaper_entry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemWallpaperEntryBinding bind(@NonNull View rootView) {
        int id;
        // The label gives one exit for any failed lookup; id records which lookup failed.
        missingId: {
            id = R.id.entryInfo;
            TextView entryInfo = ViewBindings.findChildViewById(rootView, id);
            if (entryInfo == null) {
                break missingId;
            }

            // Reached only when entryInfo was found, so when both views are absent the error names
            // entryInfo.
            id = R.id.entryName;
            TextView entryName = ViewBindings.findChildViewById(rootView, id);
            if (entryName == null) {
                break missingId;
            }

            // The unchecked cast means that a root other than a MaterialCardView ends in
            // ClassCastException.
            return new ItemWallpaperEntryBinding((MaterialCardView) rootView, entryInfo, entryName);
        }
        // The failing id is converted to its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
