/*
 * Binds an item_resource_post card and exposes eleven typed children: the title, content,
 * username, cost, status, creation time, image count, admin and top badges, the avatar, and the
 * meta row layout. Construction always goes through bind, which walks the children in a fixed
 * chain and stops at the first absent one. The inflate methods only produce a root view and hand
 * it to bind, so a layout without one of these IDs fails at inflation time, not later when a field
 * is used.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class ItemResourcePostBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView postAdminBadge;

    @NonNull
    public final ImageView postAvatar;

    @NonNull
    public final TextView postContent;

    @NonNull
    public final TextView postCost;

    @NonNull
    public final TextView postCreatedAt;

    @NonNull
    public final TextView postImageCount;

    @NonNull
    public final LinearLayout postMetaRow;

    @NonNull
    public final TextView postStatus;

    @NonNull
    public final TextView postTitle;

    @NonNull
    public final TextView postTopBadge;

    @NonNull
    public final TextView postUsername;

    /**
     * Only bind calls this constructor, and it does so once every argument has been found, which
     * keeps the non-null annotations true.
     */
    private ItemResourcePostBinding(@NonNull MaterialCardView rootView,
            @NonNull TextView postAdminBadge,
            @NonNull ImageView postAvatar,
            @NonNull TextView postContent,
            @NonNull TextView postCost,
            @NonNull TextView postCreatedAt,
            @NonNull TextView postImageCount,
            @NonNull LinearLayout postMetaRow,
            @NonNull TextView postStatus,
            @NonNull TextView postTitle,
            @NonNull TextView postTopBadge,
            @NonNull TextView postUsername) {
        this.rootView = rootView;
        this.postAdminBadge = postAdminBadge;
        this.postAvatar = postAvatar;
        this.postContent = postContent;
        this.postCost = postCost;
        this.postCreatedAt = postCreatedAt;
        this.postImageCount = postImageCount;
        this.postMetaRow = postMetaRow;
        this.postStatus = postStatus;
        this.postTitle = postTitle;
        this.postTopBadge = postTopBadge;
        this.postUsername = postUsername;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * Convenience form with no parent and no attaching; the caller places getRoot() into a
     * container later.
     */
    @NonNull
    public static ItemResourcePostBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemResourcePostBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with the parent but attachToParent false lets the card size itself from the
        // parent's layout params without being added twice. Attaching happens explicitly
        // afterwards, which needs a non-null parent.
        View root = inflater.inflate(R.layout.item_resource_post, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemResourcePostBinding bind(@NonNull View rootView) {
        int id;
        // Each step assigns id and then looks the view up, so id always records the lookup
        // currently being tried. The first null result falls through to the break below. For
        // example, if the first six views resolve and postMetaRow returns null, id is
        // R.id.postMetaRow and only that name appears in the exception; later views are never
        // looked up.
        missingId: {
            id = R.id.postAdminBadge;
            // The cast on each lookup assumes the layout type; a view with the right ID but an
            // incompatible class throws ClassCastException here.
            TextView postAdminBadge = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (postAdminBadge != null) {
                id = R.id.postAvatar;
                ImageView postAvatar = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (postAvatar != null) {
                    id = R.id.postContent;
                    TextView postContent = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (postContent != null) {
                        id = R.id.postCost;
                        TextView postCost = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (postCost != null) {
                            id = R.id.postCreatedAt;
                            TextView postCreatedAt = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (postCreatedAt != null) {
                                id = R.id.postImageCount;
                                TextView postImageCount = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (postImageCount != null) {
                                    id = R.id.postMetaRow;
                                    // postMetaRow is the one container in the set, typed as
                                    // LinearLayout rather than a text or image view.
                                    LinearLayout postMetaRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                    if (postMetaRow != null) {
                                        id = R.id.postStatus;
                                        TextView postStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (postStatus != null) {
                                            id = R.id.postTitle;
                                            TextView postTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (postTitle != null) {
                                                id = R.id.postTopBadge;
                                                TextView postTopBadge = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (postTopBadge != null) {
                                                    id = R.id.postUsername;
                                                    TextView postUsername = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (postUsername != null) {
                                                        // Reached only when all eleven lookups are non-null;
                                                        // the root itself must be a MaterialCardView or this
                                                        // cast fails.
                                                        return new ItemResourcePostBinding((MaterialCardView) rootView, postAdminBadge, postAvatar, postContent, postCost, postCreatedAt, postImageCount, postMetaRow, postStatus, postTitle, postTopBadge, postUsername);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // getResourceName turns the numeric ID left in id into its full package:type/entry name,
        // which makes the error readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
