/*
 * Binds an item_short_drama_result card: a cover image, title, subtitle, description and meta
 * text, plus an action button typed as MaterialButton. The inflate methods create the card and
 * delegate to bind, which resolves the six children in a fixed order and constructs the binding
 * only when all are present. The first child it cannot find ends binding with an exception
 * carrying its resource name, so callers never receive a partly filled binding.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class ItemShortDramaResultBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final MaterialButton shortDramaActionButton;

    @NonNull
    public final ImageView shortDramaCover;

    @NonNull
    public final TextView shortDramaDescription;

    @NonNull
    public final TextView shortDramaMeta;

    @NonNull
    public final TextView shortDramaSubtitle;

    @NonNull
    public final TextView shortDramaTitle;

    /**
     * Private constructor; bind supplies the already verified views and the card root.
     */
    private ItemShortDramaResultBinding(@NonNull MaterialCardView rootView,
            @NonNull MaterialButton shortDramaActionButton,
            @NonNull ImageView shortDramaCover,
            @NonNull TextView shortDramaDescription,
            @NonNull TextView shortDramaMeta,
            @NonNull TextView shortDramaSubtitle,
            @NonNull TextView shortDramaTitle) {
        this.rootView = rootView;
        this.shortDramaActionButton = shortDramaActionButton;
        this.shortDramaCover = shortDramaCover;
        this.shortDramaDescription = shortDramaDescription;
        this.shortDramaMeta = shortDramaMeta;
        this.shortDramaSubtitle = shortDramaSubtitle;
        this.shortDramaTitle = shortDramaTitle;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no container, leaving the caller to attach getRoot() and supply layout params
     * later.
     */
    @NonNull
    public static ItemShortDramaResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemShortDramaResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater sees the parent only to resolve layout params; attaching is always deferred
        // to the addView below, which dereferences parent when attachToParent is true.
        View root = inflater.inflate(R.layout.item_short_drama_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemShortDramaResultBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order the IDs are assigned: action button, cover, description, meta,
        // subtitle, title. Because id is reassigned just before each lookup, a null at step four
        // leaves id equal to R.id.shortDramaMeta, and subtitle and title are never searched.
        missingId: {
            id = R.id.shortDramaActionButton;
            // This cast needs the view to be a MaterialButton, which is narrower than a plain
            // Button; any other class with this ID throws ClassCastException.
            MaterialButton shortDramaActionButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (shortDramaActionButton != null) {
                id = R.id.shortDramaCover;
                ImageView shortDramaCover = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (shortDramaCover != null) {
                    id = R.id.shortDramaDescription;
                    TextView shortDramaDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (shortDramaDescription != null) {
                        id = R.id.shortDramaMeta;
                        TextView shortDramaMeta = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (shortDramaMeta != null) {
                            id = R.id.shortDramaSubtitle;
                            TextView shortDramaSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (shortDramaSubtitle != null) {
                                id = R.id.shortDramaTitle;
                                TextView shortDramaTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (shortDramaTitle != null) {
                                    // Runs only after all six lookups succeed; the root must be a
                                    // MaterialCardView for this cast to pass.
                                    return new ItemShortDramaResultBinding((MaterialCardView) rootView, shortDramaActionButton, shortDramaCover, shortDramaDescription, shortDramaMeta, shortDramaSubtitle, shortDramaTitle);
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // Turns the numeric ID that failed into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
