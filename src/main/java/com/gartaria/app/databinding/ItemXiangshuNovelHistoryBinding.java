/*
 * Binds the novel-history row layout item_xiangshu_novel_history: a LinearLayout root holding a
 * cover ImageView and title, subtitle and timestamp TextViews. Both inflate overloads return
 * through bind, which looks the four views up in a fixed order. bind builds the binding when all
 * four exist, and throws with the first missing id otherwise.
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

import com.gartaria.app.R;

/**
 * Its field set matches the Tangsan history row binding, but it inflates a different layout
 * resource.
 */
public final class ItemXiangshuNovelHistoryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView historyCover;

    @NonNull
    public final TextView historySubtitle;

    @NonNull
    public final TextView historyTimestamp;

    @NonNull
    public final TextView historyTitle;

    private ItemXiangshuNovelHistoryBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView historyCover, @NonNull TextView historySubtitle,
            @NonNull TextView historyTimestamp, @NonNull TextView historyTitle) {
        this.rootView = rootView;
        this.historyCover = historyCover;
        this.historySubtitle = historySubtitle;
        this.historyTimestamp = historyTimestamp;
        this.historyTitle = historyTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemXiangshuNovelHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemXiangshuNovelHistoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed at false; if attachToParent is true, the addView below needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.item_xiangshu_novel_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemXiangshuNovelHistoryBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup leaves the block early; id then holds the id that was not found.
        missingId: {
            id = R.id.historyCover;
            ImageView historyCover = ViewBindings.findChildViewById(rootView, id);
            if (historyCover == null) {
                break missingId;
            }

            // Reached only when the cover exists; for example, if the subtitle and timestamp are
            // both absent, historySubtitle is the one reported.
            id = R.id.historySubtitle;
            TextView historySubtitle = ViewBindings.findChildViewById(rootView, id);
            if (historySubtitle == null) {
                break missingId;
            }

            id = R.id.historyTimestamp;
            TextView historyTimestamp = ViewBindings.findChildViewById(rootView, id);
            if (historyTimestamp == null) {
                break missingId;
            }

            id = R.id.historyTitle;
            TextView historyTitle = ViewBindings.findChildViewById(rootView, id);
            if (historyTitle == null) {
                break missingId;
            }

            // An unchecked cast: a root that is not a LinearLayout fails with ClassCastException.
            return new ItemXiangshuNovelHistoryBinding((LinearLayout) rootView, historyCover,
                    historySubtitle, historyTimestamp, historyTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the resource name of the first view that could not be found.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
