/*
 * Binds an item_short_drama_episode row whose root is a LinearLayout, exposing its meta and title
 * text views. Each inflate path funnels into bind, which looks up both children and constructs the
 * binding only when neither is null. Otherwise it throws with the resource name of the missing
 * child.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class ItemShortDramaEpisodeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView shortDramaEpisodeMeta;

    @NonNull
    public final TextView shortDramaEpisodeTitle;

    private ItemShortDramaEpisodeBinding(@NonNull LinearLayout rootView,
            @NonNull TextView shortDramaEpisodeMeta,
            @NonNull TextView shortDramaEpisodeTitle) {
        this.rootView = rootView;
        this.shortDramaEpisodeMeta = shortDramaEpisodeMeta;
        this.shortDramaEpisodeTitle = shortDramaEpisodeTitle;
    }

    /**
     * Returns LinearLayout, matching the layout's root type, rather than the plain View declared
     * by ViewBinding.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemShortDramaEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing parent gives the inflated row parent-aware layout params while attachToParent false
     * defers attaching; the manual addView then requires a non-null parent.
     */
    @NonNull
    public static ItemShortDramaEpisodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_short_drama_episode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemShortDramaEpisodeBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block lets every failed lookup share one exit; id holds whichever ID was
        // being tried when the chain stopped. For example, a missing title leaves id equal to
        // R.id.shortDramaEpisodeTitle.
        missingId: {
            id = R.id.shortDramaEpisodeMeta;
            TextView shortDramaEpisodeMeta = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (shortDramaEpisodeMeta != null) {
                id = R.id.shortDramaEpisodeTitle;
                TextView shortDramaEpisodeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (shortDramaEpisodeTitle != null) {
                    // The root is cast to LinearLayout here, so this binding only accepts layouts
                    // whose root is that class or a subclass.
                    return new ItemShortDramaEpisodeBinding((LinearLayout) rootView, shortDramaEpisodeMeta, shortDramaEpisodeTitle);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
