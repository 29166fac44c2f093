/*
 * Holds one inflated item_music_track card and gives typed access to its artist and title text,
 * cover image and menu button. Both inflate methods end in bind, and bind builds the instance only
 * after all four child lookups succeed, so every public field is non-null once construction
 * returns. If any child is missing, binding stops with an exception that names that view's
 * resource.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class ItemMusicTrackBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView musicTrackArtist;

    @NonNull
    public final ImageView musicTrackCover;

    @NonNull
    public final ImageButton musicTrackMenu;

    @NonNull
    public final TextView musicTrackTitle;

    /**
     * Private, so bind is the only way to build an instance; bind passes each view only after
     * checking it is non-null.
     */
    private ItemMusicTrackBinding(@NonNull MaterialCardView rootView,
            @NonNull TextView musicTrackArtist,
            @NonNull ImageView musicTrackCover,
            @NonNull ImageButton musicTrackMenu,
            @NonNull TextView musicTrackTitle) {
        this.rootView = rootView;
        this.musicTrackArtist = musicTrackArtist;
        this.musicTrackCover = musicTrackCover;
        this.musicTrackMenu = musicTrackMenu;
        this.musicTrackTitle = musicTrackTitle;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is left
     * unattached.
     */
    @NonNull
    public static ItemMusicTrackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMusicTrackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so the inflater can build matching layout params; attaching is
        // always false here and is done by hand below. A true attachToParent with a null parent
        // therefore fails at addView.
        View root = inflater.inflate(R.layout.item_music_track, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMusicTrackBinding bind(@NonNull View rootView) {
        int id;
        // id is set before every lookup, so on a break it still holds the view that was not found.
        // For example, if the artist is found but the cover is null, id is R.id.musicTrackCover
        // and the message names that resource.
        missingId: {
            id = R.id.musicTrackArtist;
            TextView musicTrackArtist = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (musicTrackArtist != null) {
                id = R.id.musicTrackCover;
                ImageView musicTrackCover = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (musicTrackCover != null) {
                    id = R.id.musicTrackMenu;
                    ImageButton musicTrackMenu = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                    if (musicTrackMenu != null) {
                        id = R.id.musicTrackTitle;
                        TextView musicTrackTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (musicTrackTitle != null) {
                            // The root is cast to MaterialCardView, so a root of another type
                            // throws ClassCastException rather than the missing-view exception.
                            return new ItemMusicTrackBinding((MaterialCardView) rootView, musicTrackArtist, musicTrackCover, musicTrackMenu, musicTrackTitle);
                        }
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
